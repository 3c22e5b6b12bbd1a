/*
 * Shows every badge for the author id passed in the "ruid" extra as a list, dimming those not yet
 * earned. onCreate builds an empty BadgeArrayAdapter, wires the back button and starts
 * AsyncListViewLoader with the request URL. The task fetches and parses JSON off the UI thread
 * into its own list. Its onPostExecute appends that list to the adapter's arr_data and refreshes
 * the ListView. getView then fills recycled rows from arr_data, taking bitmaps from ImagesCache or
 * handing the ImageView to DownloadImagesTask.
 */
package com.vellezo.beautyapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllBadge extends ActionBarActivity {
    /**
     * Author id read from the "ruid" extra; it stays null when the activity starts without extras.
     */
    public String theauthoruid;
    public ListView listview;
    public BadgeArrayAdapter adapt;

    /**
     * Keeps one row's child views on the row via setTag so a recycled row skips findViewById; data
     * is the badge the row currently shows.
     */
    public class  BadgeViewHolder
    {
        TextView title;
        TextView desc;
        ImageView badgepic;
        OneBadge data;
    }
    public class BadgeArrayAdapter extends ArrayAdapter<OneBadge> {
        private final Activity context;
        public ArrayList<OneBadge> arr_data;

        /**
         * arr_data holds the list passed to super, and getCount and getItem read arr_data
         * directly, so appending to it and calling notifyDataSetChanged is how rows are added.
         */
        public BadgeArrayAdapter(Activity context, ArrayList<OneBadge> arr_data) {
            super(context, R.layout.onebadge, arr_data);
            this.context = context;
            this.arr_data = arr_data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder attached once; otherwise the holder from the earlier inflate is reused.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                BadgeViewHolder badgevh=new BadgeViewHolder();
                rowView = inflater.inflate(R.layout.onebadge, null);

                badgevh.title=(TextView)rowView.findViewById(R.id.onebadge_title);
                badgevh.desc=(TextView)rowView.findViewById(R.id.onebadge_desc);
                badgevh.badgepic=(ImageView)rowView.findViewById(R.id.onebadge_pic);

                rowView.setTag(badgevh);
            }

            BadgeViewHolder holder = (BadgeViewHolder)rowView.getTag();
            OneBadge tmp=arr_data.get(position);
            holder.data=tmp;

            holder.title.setText(tmp.name);
            holder.desc.setText(tmp.desc);

            String picurl=tmp.picbig;
            // The URL is stored on the ImageView because only the view itself is passed to
            // DownloadImagesTask below.
            holder.badgepic.setTag(picurl);

            Bitmap bp=ImagesCache.getInstance().getImageFromWarehouse(picurl);
            if(bp!=null)
                holder.badgepic.setImageBitmap(bp);
            else
            {
                // Clears any bitmap left from the row's previous position while the download runs.
                holder.badgepic.setImageBitmap(null);

                DownloadImagesTask bgt=new DownloadImagesTask();
                bgt.execute(holder.badgepic);
            }

            // Both branches apply a zero-length animation with fillAfter, so the opacity is set at
            // once and held: 1.0 when gotten is "yes", 0.3 otherwise. Setting it in both cases
            // matters because a recycled row may still carry the other opacity.
            if(tmp.gotten.equals("yes"))
            {
                AlphaAnimation alpha = new AlphaAnimation(1.f, 1.f);
                alpha.setDuration(0);
                alpha.setFillAfter(true);
                holder.badgepic.startAnimation(alpha);
            }
            else {
                AlphaAnimation alpha = new AlphaAnimation(.3f, .3f);
                alpha.setDuration(0);
                alpha.setFillAfter(true);
                holder.badgepic.startAnimation(alpha);
            }

            return rowView;
        }

        @Override
        public int getCount() {
            return arr_data==null?0:arr_data.size();
        }
        @Override
        public OneBadge getItem(int position)
        {
            return arr_data.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_badge);

        // Everything below runs only when extras are present; without them the list gets no
        // adapter, nothing is loaded and the action bar stays shown.
        Bundle b= getIntent().getExtras();
        if(b!=null){
            ActionBar ab = getSupportActionBar();
            ab.hide();

            theauthoruid=b.getString("ruid");

            adapt=new BadgeArrayAdapter(this,new ArrayList<OneBadge>());
            listview=(ListView)findViewById(R.id.allbadge_listview);

            listview.setAdapter(adapt);

            ImageView leftback=(ImageView)findViewById(R.id.topicshot_topbar_menubtn);
            // A down event fades the button to half opacity over 100 ms, and any other action
            // fades it back; only ACTION_UP closes the activity. Returning true consumes the
            // gesture so its later events reach this listener.
            leftback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()==MotionEvent.ACTION_DOWN)
                    {
                        AlphaAnimation alpha = new AlphaAnimation(1.f, .5f);
                        alpha.setDuration(100);
                        alpha.setFillAfter(true);
                        v.startAnimation(alpha);
                    }
                    else
                    {
                        AlphaAnimation alpha = new AlphaAnimation(.5f, 1.f);
                        alpha.setDuration(100);
                        alpha.setFillAfter(true);
                        v.startAnimation(alpha);

                        if(event.getAction()==MotionEvent.ACTION_UP)
                            onMenuBtnClicked(v);
                    }

                    return true;
                }
            });

            StringBuilder gourl=new StringBuilder("http://www.appserver.example/_u/beautyapp/android/getallbadge/");
            HashMap<String,String> params=new HashMap<String, String>();
            params.put("authoruid",theauthoruid);
            // NetRequestUtil.genUrl combines the base address with the authoruid parameter into
            // the request URL.
            String finalurl=NetRequestUtil.genUrl(gourl.toString(), params);

            AsyncListViewLoader lview=new AsyncListViewLoader();
            lview.execute(finalurl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onMenuBtnClicked(View v)
    {
        finish();
    }

    private class AsyncListViewLoader extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPostExecute(String res)
        {
            super.onPostExecute(res);

            // The parsed rows are appended whatever res says, so badges parsed before a failure
            // still appear.
            adapt.arr_data.addAll(arr_loaded);
            adapt.notifyDataSetChanged();
            // res is "" on success and "err" after any failure, so a non-empty value selects the
            // toast.
            if(res.length()>0) // the badge list could not be loaded
                Toast.makeText(AllBadge.this, "加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        InputStreamReader in;
        ArrayList<OneBadge> arr_loaded=new ArrayList<OneBadge>(); // joins the list on the UI thread
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                URL u=new URL(params[0]);
                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("GET");
                Log.i("my","start conn");
                conn.connect();
                in = new InputStreamReader(
                        conn.getInputStream());

                BufferedReader buffer = new BufferedReader(in);
                String inputLine = "";

                StringBuilder jsonret=new StringBuilder();
                Log.i("my","start reading");
                while ((inputLine = buffer.readLine()) != null)
                    jsonret.append(inputLine);
                String JSONResp = jsonret.toString();
                Log.i("ret",JSONResp);
                Log.i("my","reading complete");

                JSONObject jsonObject = new JSONObject(JSONResp);

                JSONArray arr=jsonObject.getJSONArray("b");
                for(int c=0;c<arr.length();c++)
                {
                    JSONObject jo = arr.getJSONObject(c);
                    arr_loaded.add(OneBadge.fillData(jo));
                }
            } catch (Throwable t) {
                return "err";
            } finally {
                // Runs on both the success and the failure path; conn is still null if building
                // the URL or opening the connection failed.
                if (conn != null) conn.disconnect();
            }

            return "";
        }

    }
}
