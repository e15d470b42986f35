/*
 * Full-screen QR scanner that answers one pending channel result. startScanQrActivity stores the
 * result in a static field and starts the activity. onCreate fills the container with a
 * CaptureFragment using a custom layout, and the fragment's analyze callback replies and finishes.
 * The light button toggles the torch and its icon. The back button and back key answer with a
 * cancel error.
 */
package com.jd2025.xufujipark.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd2025.xufujipark.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.flutter.plugin.common.MethodChannel;

public class ScanQrActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_light;
    private ImageView iv_back;
    private boolean isLightOpen = false;
    /**
     * Static because it is handed over from the plugin before the activity exists. Each new scan
     * overwrites it, and the shown code never resets it to null.
     */
    private static MethodChannel.Result mResult;
    /**
     * Both outcomes reply and then close the screen. Leaving through iv_back or the back key
     * replies an error in onBackPressed.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            if (mResult !=null){
                mResult.success(result);
            }
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            if (mResult !=null){
                mResult.error("-1","识别失败",null);
            }
            finish();
        }
    };
    public static void startScanQrActivity(Context context, MethodChannel.Result result){
        if (context==null){
            return;
        }
        mResult =result;
        Intent intent = new Intent(context, ScanQrActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_layout);
        initView();

        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_custom_camera);
        // The callback is attached before the fragment is committed, so the first decode already
        // reaches it.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }
    private void initView() {
        iv_light = findViewById(R.id.iv_light);
        iv_back = findViewById(R.id.iv_back);
        setIvLight();
        iv_light.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void setIvLight() {
        // Picks the icon from isLightOpen. initView calls this while the flag is still false, so
        // the screen starts with the closed icon.
        if (isLightOpen) {
            iv_light.setImageResource(R.mipmap.ic_light_open);
        } else {
            iv_light.setImageResource(R.mipmap.ic_light_close);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Routed through onBackPressed so the on-screen back button sends the same cancel
                // reply as the back key.
                onBackPressed();
                break;
            case R.id.iv_light:
                isLightOpen = !isLightOpen;
                setIvLight();
                // The flag and icon change first, and then the torch is switched to the new state.
                CodeUtils.isLightEnable(isLightOpen);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A finishing screen has already answered with its scan result.
        if (mResult != null && !isFinishing()) {
            mResult.error("-1", "取消扫描", null);
        }
        super.onBackPressed();
    }
}
