/*
 * Displays the "showQrcode" extra as text and as a black-on-white QR code image that ZXing encodes
 * at 400 by 400.
 */
package com.elbemex.jrc.plantgame.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 显示二维码：extra "showQrcode" 的内容以二维码和文字显示
 */
public class ShowQRCodeAct extends NetActivity {
    private ImageView qrCodeIv;
    private TextView qrCodeTv;

    @Override
    protected int getLayoutId() {
        return R.layout.act_show_qrcode;
    }

    @Override
    protected void initView() {
        qrCodeIv = (ImageView) findViewById(R.id.qrCodeIv);
        qrCodeTv = (TextView) findViewById(R.id.qrCodeTv);
    }

    @Override
    protected void initData() {
        String code = getIntent().getStringExtra("showQrcode");
        qrCodeTv.setText(code);
        try {
            // A missing or empty extra makes encode throw. The catch shows it as a toast, and the
            // text view keeps what setText was given.
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Pixels are stored row by row. In a 400-wide matrix, cell x 3, y 2 goes to index 2 ×
            // 400 + 3 = 803, which matches setPixels below with a stride of width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            qrCodeIv.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(e.toString());
        }
    }
}
