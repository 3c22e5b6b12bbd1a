/*
 * Shows an author's profile header, badge icons and a paged list of their shots, and routes taps
 * to the badge list, a shot viewer or a like. onCreate adds the header and adapter, then starts a
 * type 1 AsyncListViewLoader, which fetches the first rows plus the author record into theauthor.
 * Scrolling to the end starts type 2 loaders for further pages, guarded by loadingMore. Each
 * loader parses on a background thread into its own list, and onPostExecute appends it to the
 * adapter and fills the header from theauthor.
 */
package com.vellezo.beautyapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class AuthorActivity extends ActionBarActivity {
    public ListView listview;
    public MyPerformanceArrayAdapter adapt;

    public String theauthoruid="";
    public String theauthoruname="";
    public OneAuthor theauthor;
    /**
     * Next page number for paging requests. It is sent and then incremented, so the first scroll
     * request asks for page 1 and the next for page 2.
     */
    public int page=1;

    /**
     * True while a page request is in flight; it is left true after an empty page, so onScroll
     * starts no more requests.
     */
    boolean loadingMore=false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode!=22) {
            overridePendingTransition(R.anim.activity_right_slide_enter,
                    R.anim.activity_right_slide_leave);
        }
        else
        {
            overridePendingTransition(0,
                    R.anim.activity_down_slide_leave);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);

        ActionBar ab = getSupportActionBar();
        ab.hide();

        // Without extras nothing is bound: no header, adapter, listeners or loading.
        Bundle b= getIntent().getExtras();
        if(b!=null){
            theauthoruid=b.getString("ruid");
            theauthoruname=b.getString("runame");
            Log.i("my",theauthoruid);

            adapt=new MyPerformanceArrayAdapter(this,new ArrayList<OneElement>());
            listview=(ListView)findViewById(R.id.author_shotlistview);

            LayoutInflater myinflater=getLayoutInflater();

            // The header is inflated against the list for its layout params and added before
            // setAdapter, and passing false makes it unselectable. It also counts in
            // totalItemCount, so with 7 shot rows the list reports 8 items.
            ViewGroup header=(ViewGroup)myinflater.inflate(R.layout.author_head, listview, false);
            listview.addHeaderView(header,null,false);

            listview.setAdapter(adapt);
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last visible position reaches the end, e.g. first 3 + visible
                    // 5 >= total 8. The size check keeps paging from starting before the first
                    // load has rows, and loadingMore stops a second request while one runs.
                    if(firstVisibleItem+visibleItemCount>=totalItemCount
                            &&adapt.arr_data.size()>0&&!loadingMore)
                    {
                        loadingMore=true;
                        Log.i("my","load more");
                        StringBuilder gourl=new StringBuilder("http://www.appserver.example/_u/beautyapp/android/getauthorpage/");
                        HashMap<String,String> params=new HashMap<String, String>();
                        params.put("authoruid",theauthoruid);
                        params.put("page",String.valueOf(page++));
                        String finalurl=NetRequestUtil.genUrl(gourl.toString(), params);

                        // Type 2 marks a paging request: it parses only shots and adds no badge
                        // icons.
                        AsyncListViewLoader lview=new AsyncListViewLoader(2);
                        lview.execute(finalurl);
                    }
                }
            });

            RelativeLayout leftback=(RelativeLayout)findViewById(R.id.author_closeauthor_pack);
            // The press feedback here and on the badge list below matches: fade to half on down,
            // back on any other action, and act only on ACTION_UP.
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
                            onCloseAuthorClicked(v);
                    }

                    return true;
                }
            });

            LinearLayout badgelist=(LinearLayout)findViewById(R.id.author_badgelist);
            badgelist.setOnTouchListener(new View.OnTouchListener() {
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
                            onBadgeListClicked(v);
                    }

                    return true;
                }
            });

            StringBuilder gourl=new StringBuilder("http://www.appserver.example/_u/beautyapp/android/getauthor/");
            HashMap<String,String> params=new HashMap<String, String>();
            params.put("authoruid",theauthoruid);
            String finalurl=NetRequestUtil.genUrl(gourl.toString(), params);

            AsyncListViewLoader lview=new AsyncListViewLoader();
            lview.execute(finalurl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onCloseAuthorClicked(View v)
    {
        finish();
    }

    public void onBadgeListClicked(View v)
    {
        // AllBadge reads the author id from this same "ruid" extra; request code 1 takes the
        // default branch in onActivityResult.
        Intent i=new Intent(this,AllBadge.class);
        i.putExtra("ruid",theauthoruid);
        startActivityForResult(i,1);
        overridePendingTransition(R.anim.activity_left_slide_enter,
                R.anim.activity_left_slide_leave);
    }

    public void coverviewClicked(View v)
    {
        // The tapped view sits two levels under the row, whose tag must be a ViewHolder, so the
        // row layout has to keep this nesting depth.
        RelativeLayout row=(RelativeLayout)v.getParent().getParent();
        ViewHolder vh=(ViewHolder)row.getTag();
        OneElement oe=vh.data;

        Log.i("my", oe.authorname);

        // The count changes only when LikeCache.canLike allows this xsid. Then the first adapter
        // entry with the same xsid gets likenum raised by one, the list refreshes, the like button
        // scales from 1.3 down to 1 over 300 ms, and postlike is called on the tapped element.
        if(LikeCache.canLike(oe.xsid)) {
            for(int i=0;i<adapt.arr_data.size();i++)
            {
                OneElement data=adapt.arr_data.get(i);
                if(data.xsid==oe.xsid)
                {
                    data.likenum+=1;
                    break;
                }
            }
            adapt.notifyDataSetChanged();

            // The like button is looked up under the tapped view's parent, one level below the
            // row.
            ImageView likebtn = (ImageView)((RelativeLayout)v.getParent()).findViewById(R.id.likebtn);

            ScaleAnimation scaleDown = new ScaleAnimation(1.3f, 1.f, 1.3f, 1.f);
            scaleDown.setDuration(300);
            scaleDown.setFillAfter(true);
            likebtn.startAnimation(scaleDown);

            oe.postlike();
        }
    }

    public void shotimageClicked(View v)
    {
        Log.i("my","shotimage clicked");
        // Here the tapped view is a direct child of the row, unlike in coverviewClicked.
        RelativeLayout row=(RelativeLayout)v.getParent();
        ViewHolder vh=(ViewHolder)row.getTag();
        OneElement oe=vh.data;

        Intent intent = new Intent(AuthorActivity.this, ViewShotActivity.class);
        // Request code 22 makes onActivityResult use the slide-down transition when this screen
        // returns.
        intent.putExtra("shotinfo",oe);
        startActivityForResult(intent,22);
        overridePendingTransition(R.anim.activity_up_slide_enter,
                R.anim.activity_up_slide_leave);
    }

    public void onOneAuthorClicked(View v)
    {
        Log.i("my","oneauthor clicked");
    }

    private class AsyncListViewLoader extends AsyncTask<String, Void, String>
    {
        /**
         * 1 for the first load, which also reads the author record; 2 for later pages.
         */
        public int type=1;
        ArrayList<OneElement> arr_loaded=new ArrayList<OneElement>(); // joins the list on the UI thread
        public AsyncListViewLoader()
        {
        }
        public AsyncListViewLoader(int thetype)
        {
            type=thetype;
        }

        @Override
        protected void onPostExecute(String res)
        {
            super.onPostExecute(res);

            // A type 1 load always clears the flag. A type 2 load clears it only when rows came
            // back, so a page that fails before any shot is parsed also ends paging.
            AuthorActivity.this.loadingMore=type==2&&arr_loaded.isEmpty(); //after an empty page no more are asked
            adapt.arr_data.addAll(arr_loaded);
            adapt.notifyDataSetChanged();
            // theauthor is set only by a type 1 load, so once that has succeeded, later pages pass
            // this check and refill the header text and picture.
            if(theauthor==null) //the author request failed
            {
                Toast.makeText(AuthorActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }

            RelativeLayout rl=(RelativeLayout)findViewById(R.id.author_head_div);
            // ucolor must be a string Color.parseColor accepts, such as #RRGGBB.
            rl.setBackgroundColor(Color.parseColor(theauthor.ucolor));

            TextView tv_authorname=(TextView)findViewById(R.id.author_authorname);
            tv_authorname.setText(theauthoruname);

            TextView tv_likenum=(TextView)findViewById(R.id.author_likenum);
            tv_likenum.setText(String.valueOf(theauthor.likenum));

            TextView tv_shotnum=(TextView)findViewById(R.id.author_shotnum);
            tv_shotnum.setText(String.valueOf(theauthor.shotnum));

            TextView tv_udesc=(TextView)findViewById(R.id.author_udesc);
            tv_udesc.setText(theauthor.udesc);
            // An empty description hides its text view so no blank line is left in the header.
            if(theauthor.udesc.length()<=0)
                tv_udesc.setVisibility(View.GONE);

            ImageView iv=(ImageView)findViewById(R.id.author_headpic);
            String picurl=theauthor.rheadpic;

            // The URL goes on the view's tag because only the view is passed to
            // DownloadImagesTask.
            iv.setTag(picurl);

            Bitmap bp=ImagesCache.getInstance().getImageFromWarehouse(picurl);
            if(bp!=null)
                iv.setImageBitmap(bp);
            else
            {
                iv.setImageBitmap(null);

                DownloadImagesTask bgt=new DownloadImagesTask();
                bgt.execute(iv);
            }

            LinearLayout ll=(LinearLayout)findViewById(R.id.author_badgelist);
            for(int c=0;c<theauthor.arr_badge.size();c++)
            {
                // Page loads leave the loop at once, so the badge icons, added only by the first
                // load, are not appended again.
                if(type==2)
                    break;
                OneBadge ob=theauthor.arr_badge.get(c);

                ImageView bv=new ImageView(AuthorActivity.this);
                bv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.FILL_PARENT
                ));

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Each icon is a 26 dip square converted to pixels for this screen, e.g. 52 px at
                // density 2.0, with a 5 px right margin.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, metrics);

                LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(width,
                        width);
                lp.setMargins(0,0,5,0);

                bv.setLayoutParams(lp);
                bv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                bv.setTag(ob.pic);
                ll.addView(bv);

                Bitmap bep=ImagesCache.getInstance().getImageFromWarehouse(ob.pic);
                if(bep!=null)
                    bv.setImageBitmap(bep);
                else
                {
                    bv.setImageBitmap(null);

                    DownloadImagesTask bgt=new DownloadImagesTask();
                    bgt.execute(bv);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        InputStreamReader in;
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

                JSONArray arr=jsonObject.getJSONArray("as");
                for(int i=0;i<arr.length();i++)
                {
                    JSONObject shotjo=arr.getJSONObject(i);
                    OneElement oetmp=OneElement.convertElement(shotjo);
                    arr_loaded.add(oetmp);
                }
                if(type==1) {
                    JSONObject uinfojo = jsonObject.getJSONObject("uinfo");
                    theauthor = OneAuthor.fillData(theauthoruid,theauthoruname,uinfojo);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // conn is null here if building the URL or opening the connection failed.
                if (conn != null) conn.disconnect();
            }

            return "";
        }

    }
}
