/*
 * Renders a pixel image saved on external storage as a grid of shape tiles in four styles, writes
 * each style to its own PNG, previews the chosen one and shares it through a send intent. onCreate
 * starts a worker thread that runs drawImage for the normal shape first, shows that result through
 * cachedBitmap on the UI thread, and then renders the other three. Every drawImage call ends in
 * saveImageToDisk. Picking a shape in the list sets shareName and reloads the preview from disk.
 * The share buttons pass sharePath plus shareName to createShareIntent, so the selected style is
 * the one that gets sent.
 */
package com.galmevia.dailypixel.AppActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galmevia.dailypixel.AppAdapter.DesktopShapeAdapter;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopTool;
import com.galmevia.dailypixel.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DesktopSharingActivity extends AppCompatActivity implements View.OnClickListener, DesktopShapeAdapter.ItemClickListener {
    /**
     * onItemClick maps an adapter position straight onto these values, so position 0 selects
     * normal, 1 lego, 2 heart and 3 circle.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_LEGO = 1;
    public static final int TYPE_HEART = 2;
    public static final int TYPE_CIRCLE = 3;
    /**
     * Asset names of the tile shapes; drawImage loads one of them and stamps a tinted copy of it
     * for every pixel that is not fully transparent.
     */
    public static final String NORMAL = "ic_normal_shape.png";
    public static final String LEGO = "ic_lego_shape.png";
    public static final String HEART = "ic_heart_shape.png";
    public static final String CIRCLE = "ic_circle_shape.png";
    public static final String TRADEMARK = "creativect_trademark.png";
    public static final String STUDIO_NAME = "ExampleStudioArt";
    /**
     * Pixel limit for the rendered image: when both the width and the height of the full-size
     * result reach this value, the longer side is scaled down to exactly this many pixels.
     */
    private static final int SCALE_FACTOR = 1280;
    private static final String DEFAULT_NAME_SHARE_NORMAL = "share_normal_img.png";
    private static final String DEFAULT_NAME_SHARE_LEGO = "share_lego_img.png";
    private static final String DEFAULT_NAME_SHARE_HEART = "share_heart_img.png";
    private static final String DEFAULT_NAME_SHARE_CIRCLE = "share_circle_img.png";
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private ImageView mFacebook;
    private ImageView mInstagram;
    private ImageView mTwitter;
    private ImageView mOther;
    private ImageView mContent;
    private ImageView mBack;
    private String type = "image/*";
    /**
     * Source pixel image that drawImage decodes; this class reads it but never writes it.
     */
    private String filename = "/" + STUDIO_NAME + "/cachePixel.png";
    private String mediaPath = Environment.getExternalStorageDirectory() + filename;
    /**
     * Folder that saveImageToDisk writes the rendered PNGs into, and that the preview and the
     * share buttons read them back from.
     */
    private String sharePath = Environment.getExternalStorageDirectory() + "/" + STUDIO_NAME + "/";
    /**
     * Name of the file the share buttons send; it starts at the normal shape and changes only in
     * onItemClick.
     */
    private String shareName = DEFAULT_NAME_SHARE_NORMAL;
    private RecyclerView mRecyclerView;
    private DesktopShapeAdapter mAdapter;
    /**
     * Copy of the normal-shape render, written on the worker thread and read by the UI runnable
     * posted right after it.
     */
    private Bitmap cachedBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desktop_activity_share_layout);
        mContent = findViewById(R.id.image_share);
        mFacebook = findViewById(R.id.facebook);
        mInstagram = findViewById(R.id.instagram);
        mTwitter = findViewById(R.id.twitter);
        mBack = findViewById(R.id.back_close);
        mOther = findViewById(R.id.share_more);

        //onClickListener
        mFacebook.setOnClickListener(this);
        mInstagram.setOnClickListener(this);
        mTwitter.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mOther.setOnClickListener(this);

        // data for recyclerview
        mRecyclerView = findViewById(R.id.shape_choose);
        mAdapter = new DesktopShapeAdapter(this);
        mAdapter.setClickListener(this);
        LinearLayoutManager llManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(llManager);
        mRecyclerView.setAdapter(mAdapter);

        //data for imageview at top
        new Thread(new Runnable() {
            @Override
            public void run() {
                drawImage(NORMAL, TYPE_NORMAL);
                // The preview is posted after the normal render only, so it appears without
                // waiting for the remaining three shapes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContent.setImageBitmap(cachedBitmap);
                    }
                });
                // These renders only save files; until a file exists, onItemClick has nothing to
                // decode and keeps the current preview.
                drawImage(LEGO, TYPE_LEGO);
                drawImage(HEART, TYPE_HEART);
                drawImage(CIRCLE, TYPE_CIRCLE);
            }
        }).start();

    }

    /**
     * Renders the source pixel image with each pixel replaced by a tinted copy of the shape asset
     * at path, then saves the result under the file name for shapeType.
     */
    private void drawImage(String path, int shapeType) {
        //get image : thuc hien ve hinh
        Bitmap src = BitmapFactory.decodeFile(mediaPath);
        Bitmap srcShape = DesktopTool.getBitmapFromAsset(this, path).copy(Bitmap.Config.ARGB_8888, true);

        int tileWidth;
        int tileHeight;
        // The full-size result gives each source pixel a tile as large as the shape asset, e.g. a
        // 32x32 source with a 100x100 shape gives 3200x3200.
        int width = src.getWidth() * srcShape.getWidth();
        int height = src.getHeight() * srcShape.getHeight();
        int ratio = width / SCALE_FACTOR;
        int ratio2 = height / SCALE_FACTOR;
        // scale is zero when either dimension is under SCALE_FACTOR, and then the full size is
        // kept; otherwise the longer side is clamped to SCALE_FACTOR and the aspect ratio is kept.
        int scale = Math.min(ratio, ratio2);

        Bitmap result;
        if (scale == 0) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            if (width > height) {
                // Example: 3200x1600 gives ratios 2 and 1, so the result becomes 1280 wide and
                // 1600*1280/3200 = 640 high.
                height = height * SCALE_FACTOR / width;
                width = SCALE_FACTOR;
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                // Square results take this branch too, e.g. 3200x3200 becomes 1280x1280.
                width = width * SCALE_FACTOR / height;
                height = SCALE_FACTOR;
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }

        //Doi voi tung shape clipart
        tileWidth = width / src.getWidth();
        tileHeight = height / src.getHeight();
        srcShape = Bitmap.createScaledBitmap(srcShape, tileWidth, tileHeight, true);

        Canvas canvas = new Canvas(result);
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.WHITE);
        // The white fill is what shows through in skipped pixels and in the edges that whole tiles
        // do not cover.
        canvas.drawRect(new Rect(0, 0, width, height), bgPaint);

        for (int i = 0; i < src.getWidth(); i++) {
            for (int j = 0; j < src.getHeight(); j++) {
                int argb = src.getPixel(i, j);
                // Only fully transparent pixels (ARGB value 0) are skipped, which leaves their
                // cell white.
                if (argb != 0) {
                    Paint paint = new Paint();
                    paint.setColor(argb);

                    // MULTIPLY blends the pixel colour into the shape's own shading, so the tile
                    // keeps its shading and its transparent areas stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    // Each pixel works on a fresh copy, because drawing into srcShape itself would
                    // carry the tint into every later tile.
                    Bitmap tile = srcShape.copy(srcShape.getConfig(), true);
                    Canvas cv = new Canvas(tile);
                    cv.drawRect(new Rect(0, 0, tileWidth, tileHeight), paint);
                    // Tile (i, j) lands at column i times tileWidth and row j times tileHeight,
                    // e.g. pixel (2, 3) with 40-pixel tiles starts at (80, 120).
                    canvas.drawBitmap(tile, i * (tileWidth), j * (tileHeight), new Paint());
                }
            }
        }

        switch (shapeType) {
            case TYPE_NORMAL:
                saveImageToDisk(result, DEFAULT_NAME_SHARE_NORMAL);
                // Only the normal render is kept in memory, for the first preview; the other
                // shapes are reached only from disk.
                cachedBitmap = result.copy(result.getConfig(), result.isMutable());
                break;
            case TYPE_LEGO:
                saveImageToDisk(result, DEFAULT_NAME_SHARE_LEGO);
                break;
            case TYPE_HEART:
                saveImageToDisk(result, DEFAULT_NAME_SHARE_HEART);
                break;
            case TYPE_CIRCLE:
                saveImageToDisk(result, DEFAULT_NAME_SHARE_CIRCLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook:
                //share facebook
                createShareIntent(type, sharePath + shareName, FACEBOOK_PACKAGE_NAME, true);
                break;
            case R.id.instagram:
                //share instagram
                createShareIntent(type, sharePath + shareName, INSTAGRAM_PACKAGE_NAME, true);
                break;
            case R.id.twitter:
                //share twitter
                createShareIntent(type, sharePath + shareName, TWITTER_PACKAGE_NAME, true);
                break;
            case R.id.share_more:
                //Share more: given user a list share function
                createShareIntent(type, sharePath + shareName, null, false);
                break;
            case R.id.back_close:
                finish();
                break;
        }
    }

    //Share intent
    private void createShareIntent(String type, String mediaPath, String packageName, boolean shouldTarget) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if (shouldTarget) {
            share.setPackage(packageName);
        }
        share.setType(type);
        Uri uri = null;
        File media = new File(mediaPath);
        // From N on a content URI from FileProvider is sent. The authority string must match the
        // provider the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "com.galmevia.dailypixel.provider";
            uri = FileProvider.getUriForFile(this, authority, media);
            share.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            // Below N a plain file URI can still be handed to other apps.
            uri = Uri.fromFile(media);
            share.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // The read grant lets the receiving app open the FileProvider content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share from"));
    }

    //Save bitmap picture to disk
    public void saveImageToDisk(Bitmap bm, String pathName) {
        //xac dinh vi tri file add url tuyet doi cho file image
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + STUDIO_NAME);
        // mkdir creates only the last folder level and its result is not checked, so a failure
        // here surfaces as the FileNotFoundException below.
        if (!folder.exists()) {
            // tao document directory neu no ko ton tai
            folder.mkdir();
        }
        File file = new File(folder, pathName);
        // PNG output is lossless, so the quality of 100 does not change the written file. An
        // existing file of the same name is overwritten, and write failures are only printed.
        try {
            //khai bao 1 luong den file image
            FileOutputStream output = new FileOutputStream(file.getAbsolutePath());
            //ghi bitmap theo dinh dang image 100%
            bm.compress(Bitmap.CompressFormat.PNG, 100, output);
            try {
                // giai phong luong va lam sach bo nho
                output.flush();
                output.close();
            } catch (IOException e) {
                //  thong bao ly do khong the ghi file
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            //thong bao ly do che file mat file
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Posting to a Handler created on the main thread defers this update to a later pass of
        // the main message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                // The adapter position is matched against the TYPE constants; any other position
                // leaves shareName as it was.
                switch (position){
                    case TYPE_NORMAL:
                        shareName = DEFAULT_NAME_SHARE_NORMAL;
                        break;
                    case TYPE_LEGO:
                        shareName = DEFAULT_NAME_SHARE_LEGO;
                        break;
                    case TYPE_HEART:
                        shareName = DEFAULT_NAME_SHARE_HEART;
                        break;
                    case TYPE_CIRCLE:
                        shareName = DEFAULT_NAME_SHARE_CIRCLE;
                        break;
                }

                // decodeFile returns null while the chosen shape's file has not been written yet,
                // and in that case the preview stays unchanged.
                Bitmap bm = BitmapFactory.decodeFile(sharePath + shareName);
                if (bm != null) {
                    mContent.setImageBitmap(bm);
                }
            }
        });
    }
}
