/*
 * Shows the device's image albums in a grid and hands off to a per-album picker. Albums come from
 * AlbumHelper as a list of ImageBucket. Tapping one starts ImageGridActivity with that album's
 * images, the selection limit and a tip. If that screen returns RESULT_OK with "select" set to
 * true, this screen returns the static sSelectFilePaths list as "paths". Both static lists are
 * public, so other classes can reach them, and they are cleared each time this screen initializes.
 */
package com.selnorex.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.selnorex.ui.widget.photo.AlbumHelper;
import com.selnorex.ui.widget.photo.ImageBucket;
import com.selnorex.ui.widget.photo.ImageBucketAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片界面
 */
public class SelectPhotoActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener{

    private GridView gridView;
    private TextView tv_title;
    private ImageView iv_back;
    private Button btn_send;
    private List<ImageBucket> mDataList;
    /**
     * Default selection limit, replaced in initData by the "number" extra, which also falls back
     * to 9.
     */
    private int mNumber = 9;
    private String mTip = "";
    private ImageBucketAdapter mAdapter;
    private AlbumHelper mHelper;
    /**
     * Public static so other classes can reach the placeholder bitmap and the selections without
     * passing them through intents; the bitmap is decoded in initData.
     */
    public static Bitmap sDefaultBitmap;
    public static ArrayList<String> sSelectFilePaths = new ArrayList<String>();
    public static List<Bitmap> sSelectBmpList = new ArrayList<Bitmap>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        setStatusBarTint(this);
        initNavigation();
        initView();
        initData();
    }

    private void initView() {

        gridView = (GridView)findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        btn_send = (Button)findViewById(R.id.btn_send);
        iv_back.setOnClickListener(this);
        tv_title.setText("选择图片");
        btn_send.setOnClickListener(this);
    }

    private void initData() {
        // Clearing first keeps selections from an earlier visit out of this session.
        sSelectFilePaths.clear();
        sSelectBmpList.clear();
        mNumber = getIntent().getIntExtra("number",9);
        mTip = getIntent().getStringExtra("tip");
        mHelper = AlbumHelper.getHelper();
        mHelper.init(getApplicationContext());
        mDataList = mHelper.getImagesBucketList(false);
        sDefaultBitmap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.ic_default_loading);

        setAdapter();
    }
    private void setAdapter() {

        // The adapter is created and bound only once, to mDataList; later calls only refresh it.
        if (mAdapter == null){
            mAdapter = new ImageBucketAdapter(SelectPhotoActivity.this, mDataList);
            gridView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(SelectPhotoActivity.this,
                ImageGridActivity.class);
        // The cast throws ClassCastException if the album's image list is not Serializable.
        intent.putExtra("imagelist", (Serializable) mDataList.get(i).imageList);
        intent.putExtra("number",mNumber);
        intent.putExtra("tip",mTip);
        // Request code 1000 is the one onActivityResult matches.
        startActivityForResult(intent,1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result code or request code leaves this screen open, so backing out of an
        // album returns to the album grid.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {

                boolean select = data.getBooleanExtra("select",false);
                // If select is false, the screen closes without setResult and the caller sees a
                // cancellation.
                if(select) {
                    Intent it = new Intent();
                    // The static list itself is put into the result, holding whatever paths it has
                    // at this moment.
                    it.putStringArrayListExtra("paths", sSelectFilePaths);

                    setResult(Activity.RESULT_OK, it);
                }
                finish();
            }
        }
    }
}
