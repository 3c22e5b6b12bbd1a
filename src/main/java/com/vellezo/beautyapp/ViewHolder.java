/*
 * Holds a row's view references plus its shot, kept as the row's tag.
 */
package com.vellezo.beautyapp;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
    TextView text;
    ImageView image;
    TextView authorname;
    TextView likenum;

    OneElement data;
}
