/*
 * Holds one comment row's author name, content, reply and avatar views, plus the OneComment it
 * shows.
 */
package com.vellezo.beautyapp;

import android.widget.ImageView;
import android.widget.TextView;

public class CommentViewHolder
{
    TextView authorname;
    TextView content;
    TextView replycontent;
    ImageView headpic;

    OneComment data;
}
