/*
 * Shows a grid of album images to choose from, limited by the "number" extra (9 by default). Each
 * ImageItem path passed in is split into one directory and a list of file names for
 * SelectPhotoAdapter. On confirm, the chosen paths are appended to the static
 * SelectPhotoActivity.sSelectFilePaths, and the screen returns RESULT_OK with "select" true. The
 * caller therefore reads that static list, not the result intent.
 */
package com.selnorex.ui.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.framework.util.StringUtil;
import com.selnorex.ui.widget.photo.ImageItem;
import com.selnorex.ui.widget.popup.SelectPhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册里的图片，最多选 number 张；确定后把路径放进 SelectPhotoActivity.sSelectFilePaths
 */
public class ImageGridActivity extends BaseFragmentActivity {

    private SelectPhotoAdapter mAdapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        setStatusBarTint(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择图片");

        // 提示选择上限，由调用方给出
        String tip = getIntent().getStringExtra("tip");
        TextView tv_tip = (TextView) findViewById(R.id.item_image_grid_text);
        tv_tip.setText(tip);
        // An empty or missing tip hides the line instead of showing a blank row.
        tv_tip.setVisibility(StringUtil.isEmpty(tip) ? View.GONE : View.VISIBLE);

        // This extra is required; a null list makes the loop below throw.
        List<ImageItem> images = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        String dirPath = "";
        List<String> names = new ArrayList<String>();
        for (ImageItem item : images) {
            File file = new File(item.imagePath);
            // Overwritten on every pass, so only the last image's folder survives, and the adapter
            // treats all the names as living in that one directory. With an empty list it stays
            // "".
            dirPath = file.getParent();
            names.add(file.getName());
        }
        mAdapter = new SelectPhotoAdapter(this, names, R.layout.item_image_grid, dirPath);
        // 9 is used when the caller passes no limit.
        mAdapter.setMaxNumber(getIntent().getIntExtra("number", 9));
        ((GridView) findViewById(R.id.gridview)).setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishes without setting a result, so the caller receives a cancel.
                finish();
                break;
            case R.id.btn_send:
                // Refuses to confirm when nothing is selected and leaves the screen open.
                if (mAdapter.getSelectedImage().isEmpty()) {
                    showToast("请选择图片");
                    break;
                }
                // addAll appends, so earlier entries in the static list are kept; clearing it is
                // left to the caller.
                SelectPhotoActivity.sSelectFilePaths.addAll(mAdapter.getSelectedImage());
                Intent it = new Intent();
                it.putExtra("select", true);
                setResult(RESULT_OK, it);
                finish();
                break;
        }
    }
}
