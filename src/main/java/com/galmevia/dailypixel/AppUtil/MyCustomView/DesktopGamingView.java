/*
 * Runs a paint-by-number puzzle on one picture: cells belong to numbered color groups, and the
 * player paints a cell by touching it while that group's color is selected. init loads the picture
 * from the application's list and builds the color groups, the white-backed reference bitmap and
 * one transparent paint layer. initPxerInfo then sets the cell size, builds numbersMap and the
 * per-group remaining counts, and restores saved progress, so touch and drawing need both calls
 * first. Touches pan, pinch-zoom or paint through drawMatrix, and drawPixel checks each cell
 * against its target color, counts it down and moves on to the next group when one is done. onDraw
 * invalidates itself every frame, which drives the blink, the particles and the step-by-step fill;
 * finishing every group shows a replay of the recorded painting order.
 */
package com.galmevia.dailypixel.AppUtil.MyCustomView;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.galmevia.dailypixel.AppActivity.DesktopSharingActivity;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopAnimation;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopParticle;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopSpriteParticle;
import com.galmevia.dailypixel.AppUtil.MyExtension.Particle;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorMap;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorMapIO;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorPixer;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixel;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerImg;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerReader;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopTool;
import com.galmevia.dailypixel.R;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Both gesture interfaces are implemented on the view itself; of the GestureDetector callbacks,
 * onLongPress does real work and onScroll returns true, while the others do nothing.
 */
public class DesktopGamingView extends View implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        float x, y;
        // A long press during a pan or pinch is ignored; otherwise it switches to STATE_MOVE_DRAW,
        // so later ACTION_MOVE events in onTouchEvent paint the cells under the finger.
        if (mState != STATE_DRAG && mState != STATE_SCALE && mGestureDetector.isLongpressEnabled()) {
            mState = STATE_MOVE_DRAW;
            x = e.getX();
            y = e.getY();
            float[] arr = new float[9];
            drawMatrix.getValues(arr);
            float width = picBoundary.width() * mScaleFactor;
            float height = picBoundary.height() * mScaleFactor;

            // Screen to cell: with picRect.left 100, picWidth 32, pxerSize 16 and scale 2, width
            // is 512 * 2 = 1024, so x = 612 gives (612 - 100) / 1024 * 32 = 16. picRect here is
            // whatever the last touch or frame left in it.
            float pixX = (x - picRect.left) / width * picWidth;
            float pixY = (y - picRect.top) / height * picHeight;
            int xx = (int) pixX, yy = (int) pixY;
            // desRadial is raised to maxRa when a cell gets painted or it is already above minRa;
            // the same rule appears in the move-draw branch of onTouchEvent.
            if (drawPixel(xx, yy) || desRadial > minRa)
                desRadial = maxRa;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * One undo step as a list of changed cells; the history lists hold these per layer.
     */
    public static class PxerHistory {
        public ArrayList<Pxer> pxers;

        public PxerHistory(ArrayList<Pxer> pxers) {
            this.pxers = pxers;
        }
    }

    /**
     * Holds the bitmap of one paint layer; init creates exactly one.
     */
    public static class PxerLayer {
        public Bitmap bitmap;

        public PxerLayer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * A cell position with a color; clone makes a new object with the same three values, which
     * cloneList uses.
     */
    public static class Pxer {
        public int x, y, color;

        public Pxer(int x, int y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }

        @Override
        protected Pxer clone() {
            return new Pxer(x, y, color);
        }

        /**
         * Equality looks only at x and y, so two entries for the same cell with different colors
         * are equal; the argument is cast straight to Pxer.
         */
        @Override
        public boolean equals(Object obj) {
            return ((Pxer) obj).x == x && ((Pxer) obj).y == y;
        }
    }

    public enum Mode {
        Normal
    }

    /**
     * Per cell, the index into mListPixel of the group the cell still needs, or -1 when the cell
     * is in no group or has already been painted correctly; drawPixel, fill_process and the number
     * overlay in onDraw all test this value.
     */
    private int[][] numbersMap;

    /**
     * Upper bound in pixels for timelapse images, which are enlarged by the whole factor min(1024
     * / width, 1024 / height); a 64 x 48 picture gives min(16, 21) = 16, so 1024 x 768.
     */
    private static final int MAX_SCALE_FACTOR = 1024;

    /**
     * Effect names are compared with equals in createParticles, so a value stored elsewhere as the
     * same text selects the same branch.
     */
    public static final String EFFECT_GRASS = "grass";
    public static final String EFFECT_RAINBOW = "rain_bow";
    public static final String EFFECT_NO = "no_effect";
    public static final String EFFECT_DEFAULT = "boom_color";

    private Paint borderPaint;
    private float textW, textH;
    private int picWidth;
    private int picHeight;
    /**
     * Side of one cell in picBoundary units; initPxerInfo sets it to 16, and scaleAtFirst divides
     * by it.
     */
    private float pxerSize;
    private Point[] points;
    private Bitmap preview;
    private Paint pxerPaint;
    /**
     * Paint layers; drawPixel and save use currentLayer, while onDraw, the timelapse and the PNG
     * export read index 0 directly, and currentLayer stays 0.
     */
    private ArrayList<PxerLayer> pxerLayers = new ArrayList<>();

    private int currentLayer = 0;
    /**
     * Screen rectangle of the picture, rebuilt from the matrix translation and mScaleFactor before
     * each use; standardizedDrawMatrix leaves it widened by its padding.
     */
    private RectF picRect = new RectF();
    private RectF picBoundary;
    private Canvas previewCanvas = new Canvas();
    /**
     * Maps picBoundary units to screen pixels; callers read only the translation entries (indexes
     * 2 and 5) and take the scale from mScaleFactor, so the matrix must hold nothing but a uniform
     * scale equal to mScaleFactor plus a translation.
     */
    private Matrix drawMatrix = new Matrix();
    private float mScaleFactor = 1.0f;
    /**
     * Zoom bounds are recomputed by scaleAtFirst from the view and picture size; mMidScale is the
     * zoom at which the numbers are fully faded in.
     */
    private float mMinScale = 1f, mMaxScale = 15f, mMidScale;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * NONE is idle, DRAG is panning, SCALE is a pinch in progress and MOVE_DRAW paints every cell
     * the finger crosses.
     */
    private static int STATE_NONE = 0, STATE_DRAG = 1, STATE_SCALE = 2, STATE_MOVE_DRAW = 3;
    private int mState = STATE_NONE, mPreState = -1;
    /**
     * Pixels a finger must move before a pan starts; onLayout replaces it with width * 20 / 720,
     * so 30 px on a 1080 px wide view.
     */
    private float mTouchSlop = 2;
    private float mLastFocusX;
    private float mLastFocusY;
    private float mDx;
    private float mDy;
    /**
     * One history, redo list and index per layer, appended in init next to the single layer.
     */
    private ArrayList<ArrayList<PxerHistory>> history = new ArrayList<>(), redohistory = new ArrayList<>();
    private ArrayList<Integer> historyIndex = new ArrayList<>();
    private DesktopColorMap mColorMap;
    /**
     * The color groups; a group's index plus one is the number drawn in its cells, and numbersMap
     * and pixelAvaible index into this list.
     */
    private List<DesktopColorPixer> mListPixel = new ArrayList<>();
    /**
     * Particle style used by createParticles; updateEffect replaces it.
     */
    private String mEffect = EFFECT_DEFAULT;

    /**
     * Created in init and freed by releaseSounds.
     */
    private MediaPlayer mDropSoundMedia, mColorCompMedia, mCompleteMedia;
    private boolean mSound = false;

    /**
     * Frees the three players that init creates; the screen calls it when it is destroyed.
     */
    public void releaseSounds() {
        // Precondition: init has run, since the three players are null until then.
        mDropSoundMedia.release();
        mColorCompMedia.release();
        mCompleteMedia.release();
    }

    public void setSoundConfig(boolean isSound) {
        mSound = isSound;
    }

    public boolean isEnableSound() {
        return mSound;
    }

    /**
     * Builds a new list of new Pxer objects, so changing an entry of the result leaves the source
     * entries as they were.
     */
    public static ArrayList<Pxer> cloneList(List<Pxer> source) {
        ArrayList<Pxer> cloned = new ArrayList<>(source.size());
        for (Pxer item : source)
            cloned.add(item.clone());
        return cloned;
    }

    /**
     * Reports to the hosting screen; the view calls onColorSelect, onUpdateFillCount,
     * onUpdateAlpha and onCompleteColor on it, so it must be set before drawing or painting
     * starts.
     */
    public interface OnDropperCallBack {
        /**
         * On pixel dropped color callback
         *
         * @param index the index of current color
         */
        void onColorDropped(int index);

        /**
         * Called when the view itself moves to the next group after one is finished.
         */
        void onColorSelect(int i);

        /**
         * Called with the remaining fill uses whenever that count changes or is restored.
         */
        void onUpdateFillCount(int count);

        /**
         * Called on every frame with the number fade level from 0 (numbers fully shown) to 1
         * (zoomed out).
         */
        void onUpdateAlpha(float alpha);

        /**
         * Called when the given group has no cells left to paint.
         */
        void onCompleteColor(int index);
    }

    private Paint boxPaint, mLayerPaint;
    private OnDropperCallBack mGamingCallBack;

    public void setmGamingCallBack(OnDropperCallBack mGamingCallBack) {
        this.mGamingCallBack = mGamingCallBack;
    }

    /**
     * ARGB color of the selected group, or 0 when nothing is selected.
     */
    public int getSelectedColor() {
        return getColorSelectedValue();
    }

    // FILL EFFECT
    private int fill_effect_count = 2;
    /**
     * While true, onTouchEvent ignores all input and each onDraw frame paints one more cell of
     * fill_color.
     */
    private boolean isFill = false;
    /**
     * Index of the group being filled, or -1 when no fill runs.
     */
    private int fill_color = -1;
    /**
     * Both are set in init; fill and addMoreFillCount write through editor, so they need init
     * first.
     */
    private SharedPreferences pref = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Paints one cell per frame: it finds the first cell of the fill group that numbersMap still
     * marks, points the touch position at that cell so particles appear there, and paints it. A
     * group of 50 cells therefore takes 50 frames. drawPixel compares with the selected group, not
     * fill_color, and once the count reaches zero onCompleteColorPixel has already moved the
     * selection, so the check below ends the fill.
     */
    private void fill_process() {
        if (fill_color != -1) {
            for (DesktopPixel p : mListPixel.get(fill_color).getCreativeCTPixels()) {
                if (numbersMap[p.getX()][p.getY()] != -1) {
                    // Cell to screen position: cell 16 with pxerSize 16, scale 2 and picRect.left
                    // 100 gives 16 * 16 * 2 + 100 = 612, the reverse of the mapping in
                    // onTouchEvent.
                    x = p.getX() * pxerSize * (mScaleFactor) + picRect.left;
                    y = p.getY() * pxerSize * (mScaleFactor) + picRect.top;
                    drawPixel(p.getX(), p.getY());
                    if (pixelAvaible[fill_color] == 0) {
                        isFill = false;
                        fill_color = -1;
                    }
                    break;
                }
            }
        }
    }

    private void onFillCountChange(int count) {
        mGamingCallBack.onUpdateFillCount(count);
    }

    /**
     * Returns -1 when no fill uses are left and nothing changes, 0 when a use was spent but no
     * group is selected or the selected group is already finished, and 1 when a fill starts. The
     * use is written to preferences before the selection is checked, so the 0 case still costs
     * one.
     */
    public int fill() {
        if (fill_effect_count > 0) {
            fill_effect_count--;
            onFillCountChange(fill_effect_count);

            editor.putInt("fill_count", fill_effect_count);
            editor.commit();

            if (colorSelected == -1 || pixelAvaible[colorSelected] <= 0)
                return 0;

            isFill = true;
            fill_color = colorSelected;

            // The whole picture is shown again so the automatic fill can be watched.
            scaleAtFirst();

            return 1;
        }
        return -1;

    }

    /**
     * Grants two more fill uses, reports the new count and stores it under the same key that init
     * reads.
     */
    public void addMoreFillCount() {
        fill_effect_count += 2;
        onFillCountChange(fill_effect_count);

        editor.putInt("fill_count", fill_effect_count);
        editor.commit();
    }

    /**
     * Index of the selected group, -1 until selectColor succeeds; initPxerInfo selects group 0.
     */
    private int colorSelected = -1;
    /**
     * Picture-sized overlay with every cell of the selected group in translucent grey; onDraw
     * draws it with a blinking alpha.
     */
    private Bitmap colorSelectedBitmap = null;
    private DesktopPixerImg mDesktopPixerImg = null;
    private Mode mode = Mode.Normal;
    private Dialog mLoadingDialog;

    public DesktopGamingView(Context context) {
        super(context);
    }

    public DesktopGamingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private long lastTouchDownTime = 0;
    private Rect brushRect;
    private Bitmap bgbitmap;
    private Bitmap brushBitmap;
    private Rect wRect = new Rect(0, 0, 0, 0);

    public Mode getMode() {
        return mode;
    }

    /**
     * Indexes outside the group list are ignored and the old selection stays. The overlay bitmap
     * is created once at picture size and erased for each later selection, and every cell of the
     * group is marked whether or not it is already painted.
     */
    public void selectColor(int value) {
        if (mListPixel == null || value < 0 || value >= mListPixel.size())
            return;

        colorSelected = value;

        if (colorSelectedBitmap == null)
            colorSelectedBitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
        colorSelectedBitmap.eraseColor(Color.TRANSPARENT);
        DesktopColorPixer cp = mListPixel.get(colorSelected);
        // Grey at alpha 180; the paint used in onDraw sets how much of it shows.
        int color = Color.argb(180, 128, 128, 128);

        for (int i = 0; i < cp.getCreativeCTPixels().size(); i++) {
            DesktopPixel p = cp.getCreativeCTPixels().get(i);
            colorSelectedBitmap.setPixel(p.getX(), p.getY(), color);
        }
    }

    /**
     * 0 equals Color.TRANSPARENT, and drawPixel turns down cells whose target is transparent, so
     * with no selection a touch never counts as a correct cell.
     */
    public int getColorSelectedValue() {
        return colorSelected == -1 ? 0 : mListPixel.get(colorSelected).getColor();
    }

    /**
     * The flush argument is unused and the result is true on every return; writes the current
     * layer into the picture's saved progress, then updates it and stores the time lapse record.
     */
    public boolean save(boolean flush) {
        Bitmap b = pxerLayers.get(currentLayer).bitmap;
        DesktopColorMapIO.saveBitmap(b, mDesktopPixerImg);
        mDesktopPixerImg.updateProcess();
        DesktopColorMapIO.saveTimeLapseToPref(getContext(), mDesktopPixerImg.getPath());
        return true;
    }

    public void resetViewPort() {
        scaleAtFirst();
    }

    /**
     * Must run once before the view lays out, draws or gets touches, since onLayout, onDraw and
     * the touch code use the paints, players and detectors made here. value indexes the
     * application's picture list, and initPxerInfo has to follow.
     */
    @SuppressWarnings("ResourceType")
    public void init(int value, final OnDropperCallBack gamingCallBack) {
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = pref.edit();

        setmGamingCallBack(gamingCallBack);

        mLoadingDialog = new Dialog(getContext());
        mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setContentView(R.layout.desktop_dlog_sav_layout);

        mDropSoundMedia = MediaPlayer.create(getContext(), R.raw.color_sound);
        mCompleteMedia = MediaPlayer.create(getContext(), R.raw.level_complete_sound);
        mColorCompMedia = MediaPlayer.create(getContext(), R.raw.complete_sound);
        mDropSoundMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mCompleteMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mColorCompMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // An empty list or an index past its end triggers a reload of all pictures before the
        // lookup below.
        if (DesktopApplication.getInstance(getContext()).desktopPixerImgs.size() == 0 || value >= DesktopApplication.getInstance(getContext()).desktopPixerImgs.size()) {
            DesktopTool.resetStatus();
            DesktopTool.loadImages(getContext(), DesktopTool.ALL);
        }
        mDesktopPixerImg = DesktopApplication.getInstance(getContext()).desktopPixerImgs.get(value);
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mGestureDetector = new GestureDetector(getContext(), this);

        mColorMap = mDesktopPixerImg.getDesktopColorMap();
        // The group list is built before reCalBackground, which colors the reference bitmap from
        // each group's cells.
        mListPixel = DesktopPixerReader.ColorPixelListFromColorMap(mColorMap);
        DesktopPixerReader.greyMap(mListPixel);
        // Without this a plain View may skip onDraw, and the whole frame loop lives there.
        setWillNotDraw(false);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setAlpha(100);

        // COLOR BOX
        boxPaint = new Paint();
        boxPaint.setColor(Color.WHITE);

        pxerPaint = new Paint();
        pxerPaint.setFakeBoldText(true);

        mLayerPaint = new Paint();
        mLayerPaint.setColor(Color.parseColor("#212121"));

        picBoundary = new RectF(0, 0, 0, 0);
        picWidth = mColorMap.getWidth();
        picHeight = mColorMap.getHeight();
        // One Point per cell at index i * picHeight + j; with picHeight 48, cell (2, 5) is at 101.
        points = new Point[picWidth * picHeight];
        for (int i = 0; i < picWidth; i++) {
            for (int j = 0; j < picHeight; j++) {
                points[i * picHeight + j] = new Point(i, j);
            }
        }

        // A transparent cell means unpainted; drawPixel relies on a pixel value of 0 for that
        // case.
        Bitmap layer = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
        layer.eraseColor(Color.TRANSPARENT);
        pxerLayers.clear();
        pxerLayers.add(new PxerLayer(layer));

        // The history lists get one entry per layer, matching the single layer just added.
        history.add(new ArrayList<PxerHistory>());
        redohistory.add(new ArrayList<PxerHistory>());
        historyIndex.add(0);

        reCalBackground();
        resetViewPort();

        // A synthetic ACTION_UP at (0, 0) goes only to the gesture detector, not through
        // onTouchEvent, so it cannot paint a cell.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = downTime + 100;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );

        mGestureDetector.onTouchEvent(motionEvent);

        // FILL EFFECT
        fill_effect_count = pref.getInt("fill_count", 2);
        // The stored count defaults to 2 when the key is missing, and the callback set above hears
        // the restored value.
        onFillCountChange(fill_effect_count);
    }

    /**
     * Cells that belong to no group stay white in bgbitmap; the others get their group pixel's
     * color. The brush icon for painting mode is also loaded here.
     */
    public void reCalBackground() {
        preview = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
        bgbitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
        // Fully opaque white, so the reference picture has no transparent cells.
        bgbitmap.eraseColor(ColorUtils.setAlphaComponent(Color.WHITE, 255));
        for (int i = 0; i < mListPixel.size(); i++) {
            DesktopColorPixer cp = mListPixel.get(i);
            List<DesktopPixel> list = cp.getCreativeCTPixels();
            for (int j = 0; j < list.size(); j++) {
                DesktopPixel p = list.get(j);
                bgbitmap.setPixel(p.getX(), p.getY(), p.getColor());
            }
        }

        //brush
        brushBitmap = DesktopTool.getBitmapFromAsset(getContext(), "drawing_brus.png");
    }

    /**
     * Keeps a pan from running away: the picture rectangle is padded on each side by (scale + 0.2)
     * times the view size, and the matrix is shifted so the padded rectangle covers the view.
     */
    private void standardizedDrawMatrix() {
        float[] arr = new float[9];
        final float width = picBoundary.width() * mScaleFactor;
        final float height = picBoundary.height() * mScaleFactor;
        // Worked case: view width 1000, scale 1, picture 512 wide gives padding 1200; with
        // translation -2000 the padded right edge is -288, so dx = 1288 and the picture ends 200
        // px left of the screen.
        final float pad_ratio = mScaleFactor + 0.2f;
        float padx = getWidth() * pad_ratio;
        float pady = getHeight() * pad_ratio;
        drawMatrix.getValues(arr);
        picRect.set(arr[2] - padx, arr[5] - pady, arr[2] + width + padx, arr[5] + height + pady);

        float dx = 0, dy = 0;
        // Right is checked before left and bottom before top; the padding is wider than the view,
        // so both sides cannot be short at once.
        if (picRect.right < getWidth()) {
            dx = getWidth() - picRect.right;
        } else if (picRect.left > 0) {
            dx = -picRect.left;
        }
        if (picRect.bottom < getHeight()) {
            dy = getHeight() - picRect.bottom;
        } else if (picRect.top > 0) {
            dy = -picRect.top;
        }
        drawMatrix.postTranslate(dx, dy);
    }

    /**
     * Converts the screen area into a cell range for the number overlay. With picRect.left -300,
     * width 1024 and picWidth 32, left is 300 / 1024 * 32 = 9 and right on a 1080 px view is 1380
     * / 1024 * 32 = 43; cells outside the picture are filtered by isValid in onDraw.
     */
    private void updateWRect() {
        float[] arr = new float[9];
        final float width = picBoundary.width() * mScaleFactor;
        final float height = picBoundary.height() * mScaleFactor;
        drawMatrix.getValues(arr);
        picRect.set(arr[2], arr[5], arr[2] + width, arr[5] + height);
        // The int cast truncates toward zero, so -0.5 becomes 0 rather than -1.
        wRect.left = (int) (((0 - picRect.left) / width) * picWidth);
        wRect.right = (int) (((getWidth() - picRect.left) / width) * picWidth);
        wRect.top = (int) (((0 - picRect.top) / height) * picHeight);
        wRect.bottom = (int) (((getHeight() - picRect.top) / height) * picHeight);
    }

    // last touch position on screen
    float x;
    /**
     * Last touch position in screen pixels; drawPixel uses it to place particles, and fill_process
     * overwrites it with the position of the cell being filled.
     */
    float y;

    /**
     * Ignores input while a fill runs. Otherwise a pinch sets STATE_SCALE, a single finger is
     * mapped to a cell, a move either begins painting, paints, or pans, and a quick tap paints one
     * cell on ACTION_UP. Every handled event is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (isFill) return false;

        // The scale detector sees each event first, so onScale can act in the same event that set
        // STATE_SCALE.
        mScaleDetector.onTouchEvent(event);

        // Only ACTION_DOWN reaches the gesture detector here, which is enough for its long-press
        // timer to fire.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastFocusX = event.getX();
            mLastFocusY = event.getY();

            mGestureDetector.setIsLongpressEnabled(true);
            mGestureDetector.onTouchEvent(event);

            lastTouchDownTime = System.currentTimeMillis();
        }


        boolean consume = true;
        // With two or more fingers the state is set to scale and no cell is painted.
        if (event.getPointerCount() > 1) {
            mState = STATE_SCALE;
        } else {
            x = event.getX();
            y = event.getY();

            float[] arr = new float[9];
            final float width = picBoundary.width() * mScaleFactor;
            final float height = picBoundary.height() * mScaleFactor;
            drawMatrix.getValues(arr);
            picRect.set(arr[2], arr[5], arr[2] + width, arr[5] + height);


            // Same screen-to-cell mapping as in onLongPress, with picRect first rebuilt from the
            // matrix.
            float pixX = (x - picRect.left) / width * picWidth;
            float pixY = (y - picRect.top) / height * picHeight;
            int xx = (int) pixX, yy = (int) pixY;


            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Painting by dragging starts only when the finger is on a cell of the selected
                // color and at least 120 ms passed since the touch-down or the last reset. Down at
                // 0 and a move at 16 ms over a matching cell resets the timer to 16; a matching
                // move at 150 ms gives 134 and starts painting. A move past the slop over other
                // cells starts a pan first, and then painting cannot begin.
                if (mState == STATE_NONE) {
                    if (isValid(xx, yy)) {
                        Bitmap layerBitmap = pxerLayers.get(currentLayer).bitmap;
                        int pickcolor = getSelectedColor();
                        int rightColor = mColorMap.getPixel(xx, yy);
                        int preColor = layerBitmap.getPixel(xx, yy);
                        if (pickcolor == rightColor) {
                            long delta = System.currentTimeMillis() - lastTouchDownTime;
                            if (delta >= 120) {
                                mState = STATE_MOVE_DRAW;
                                if (isEnableSound()) {
                                    mDropSoundMedia.seekTo(0);
                                    mDropSoundMedia.start();
                                }
                            } else
                                lastTouchDownTime = System.currentTimeMillis();
                        }
                    }
                }
                if (mState == STATE_MOVE_DRAW) {
                    if (drawPixel(xx, yy) || desRadial > minRa)
                        desRadial = maxRa;
                } else {

                    // Pan delta is the previous focus minus the current point, so the matrix is
                    // moved by its negative to follow the finger.
                    mDx = mLastFocusX - x;
                    mDy = mLastFocusY - y;

                    // Once dragging, moves under the slop keep panning; a pinch never pans.
                    boolean isDrag = (Math.abs(mDx) > mTouchSlop || Math.abs(mDy) > mTouchSlop) || mState == STATE_DRAG;
                    if (isDrag && mState != STATE_SCALE) {
                        drawMatrix.postTranslate(-mDx, -mDy);
                        standardizedDrawMatrix();
                        mLastFocusX = x;
                        mLastFocusY = y;
                        mState = STATE_DRAG;
                        mPreState = mState;
                    }
                }
            } else {
                // On ACTION_UP in the idle state the touched cell is painted once; the sound plays
                // only when the cell became correct.
                if (isValid(xx, yy)) {
                    switch (getMode()) {
                        case Normal:
                            if (mState == STATE_NONE && event.getAction() == MotionEvent.ACTION_UP) {
                                if (drawPixel(xx, yy)) {
                                    if (isEnableSound()) {
                                        mDropSoundMedia.seekTo(0);
                                        mDropSoundMedia.start();
                                    }
                                }
                            }
                            break;
                    }
                }

                // After the second finger lifts, the remaining finger's events return the view to
                // idle.
                if (event.getPointerCount() <= 1 && mState == STATE_SCALE) {
                    mState = STATE_NONE;
                }
                // A lifted finger ends every mode and turns long press off until the next
                // ACTION_DOWN.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPreState = STATE_NONE;
                    mState = STATE_NONE;
                    mGestureDetector.setIsLongpressEnabled(false);
                }
            }
        }
        return consume;
    }

    /**
     * Reports the finished group, then selects the lowest-index group that still has cells left
     * and returns. When no group is left, the first such call resets the zoom, plays the
     * completion sound and shows the timelapse; every call that reaches the end may show the
     * rating dialog, but only with network access.
     */
    public void onCompleteColorPixel(int index) {
        mGamingCallBack.onCompleteColor(index);
        // find next color
        int nextIndex = 0;
        // The scan starts at 0, so an earlier unfinished group is chosen before later ones.
        while (nextIndex < mListPixel.size()) {
            if (pixelAvaible[nextIndex] > 0) {
                selectColor(nextIndex);
                if (isEnableSound()) {
                    mColorCompMedia.start();
                }
                mGamingCallBack.onColorSelect(nextIndex);

                return;
            }
            nextIndex++;
        }

        if (mShowOnceTimeComplete) {
            mShowOnceTimeComplete = false;
            scaleAtFirst();
            if (isEnableSound())
                mCompleteMedia.start();
            showTimelapse();
        }

        if (!DesktopTool.isInternetAvaiable(getContext()))
            return;

        // RATE
        AppRate.with(getContext())
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        // Remembers when a rating button was pressed; onResume compares this with
                        // the time of return.
                        detaTime = System.currentTimeMillis();
                    }
                });
        AppRate.showRateDialogIfMeetsConditions((Activity) getContext());
    }

    private boolean mShowOnceTimeComplete = true;

    /**
     * The saving dialog is shown and dismissed again right after the time lapse is stored. The
     * task is created before the timelapse dialog opens because that dialog's dismiss listener
     * cancels it; with a recorded time lapse the task animates it, otherwise the finished layer is
     * shown.
     */
    public void showTimelapse() {
        mLoadingDialog.show();

        // save LAPSE TIME
        DesktopColorMapIO.saveTimeLapseToPref(getContext(), mDesktopPixerImg.getPath());

        final TimeLapseDialog timeLapseDialog = new TimeLapseDialog();
        hideSavingDialog();
        mTimelapseTask = new LoadTimelapseTask(timeLapseDialog);

        timeLapseDialog.showDialog(getContext());
        // Both branches need the dialog shown first, since getTimelapseView is only set inside
        // showDialog.
        if (DesktopApplication.getInstance(getContext()).sTimeLapseArr.size() != 0 && DesktopApplication.getInstance(getContext()).sTimeLapseArr != null) {
            // load previous history
            mTimelapseTask.execute(getContext());
        } else {

            // A 32 x 32 picture gives min(32, 32) = 32, so a 1024 x 1024 image without smoothing.
            int scale = Math.min(MAX_SCALE_FACTOR / picWidth, MAX_SCALE_FACTOR / picHeight);
            Bitmap temp = Bitmap.createScaledBitmap(pxerLayers.get(0).bitmap, picWidth * scale, picHeight * scale, false);
            // load current image
            timeLapseDialog.getTimelapseView().setImageBitmap(temp);
        }
    }

    private LoadTimelapseTask mTimelapseTask;

    public void hideSavingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    private long detaTime = 0;

    /**
     * Dismisses a leftover saving dialog. When a rating button was pressed less than 7500 ms
     * before this resume, AppRate's clearAgreeShowDialog is called and the timestamp is reset, so
     * this happens at most once per press.
     */
    public void onResume() {
        hideSavingDialog();
        long curentTime = System.currentTimeMillis();
        if (detaTime > 0 && curentTime - detaTime < 7500) {
            AppRate.with(getContext())
                    .clearAgreeShowDialog();
            detaTime = 0;
        }
    }

    /**
     * Replays the recorded cells in order into an empty bitmap with their target colors,
     * publishing an enlarged copy every fixRate cells. After the last cell it shows the finished
     * layer, holds it for 2 s, clears the bitmap and starts over, looping until cancelled when the
     * dialog closes.
     */
    protected class LoadTimelapseTask extends AsyncTask<Context, Void, Void> {
        Bitmap mBitmap, mCache;
        TimeLapseDialog mDialog;
        int scale = 1;

        public LoadTimelapseTask(TimeLapseDialog dialog) {
            mDialog = dialog;
        }

        @Override
        protected Void doInBackground(Context... params) {
            mBitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
            // About 120 updates per pass: 600 cells give fixRate 5; fewer than 120 cells give 0,
            // which becomes 2.
            int fixRate = DesktopApplication.getInstance(getContext()).sTimeLapseArr.size() / 120;
            if (fixRate == 0)
                fixRate = 2;
            int count = 0;
            long start = System.currentTimeMillis();
            boolean cache = false;
            while (!isCancelled()) {
                long later = System.currentTimeMillis();
                long delta = later - start;

                // In the holding phase only the 2000 ms timer is checked; then the bitmap is
                // cleared and the replay restarts from count 0.
                if (cache) {
                    if (delta > 2000) {
                        cache = false;
                        mBitmap.eraseColor(Color.TRANSPARENT);
                    }
                } else {
                    if (DesktopApplication.getInstance(getContext()).sTimeLapseArr.size() == 0 || count >= DesktopApplication.getInstance(getContext()).sTimeLapseArr.size())
                        break;
                    // Cells are added at least 2 ms apart, so 600 cells take at least 1.2 s per
                    // pass.
                    if (delta < 2)
                        continue;
                    int i = DesktopApplication.getInstance(getContext()).sTimeLapseArr.get(count).getX();
                    int j = DesktopApplication.getInstance(getContext()).sTimeLapseArr.get(count).getY();
                    mBitmap.setPixel(i, j, mDesktopPixerImg.getDesktopColorMap().getPixel(i, j));
                    // mCache is written here and shown in onProgressUpdate on the main thread.
                    if (count % fixRate == 0) {
                        mCache = Bitmap.createScaledBitmap(mBitmap, picWidth * scale, picHeight * scale, false);
                        publishProgress();
                    }
                    count++;
                    // After the last recorded cell the finished layer itself is published, so a
                    // final frame also shows cells painted outside the record.
                    if (count == DesktopApplication.getInstance(getContext()).sTimeLapseArr.size()) {
                        mCache = Bitmap.createScaledBitmap(pxerLayers.get(0).bitmap, picWidth * scale, picHeight * scale, false);
                        publishProgress();
                        cache = true;
                    }
                    if (DesktopApplication.getInstance(getContext()).sTimeLapseArr.size() == 0) {
                        break;
                    }
                    // Wraps the index back to 0 after the last cell for the next pass.
                    count %= DesktopApplication.getInstance(getContext()).sTimeLapseArr.size();
                    start = System.currentTimeMillis();
                }
            }
            return null;
        }

        /**
         * Computes the enlargement on the main thread before doInBackground uses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scale = Math.min(MAX_SCALE_FACTOR / picWidth, MAX_SCALE_FACTOR / picHeight);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            mDialog.getTimelapseView().setImageBitmap(mCache);
        }

        /**
         * A cancelled AsyncTask runs onCancelled instead, so this runs only when the loop breaks
         * because the record is empty or its end was reached.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Bitmap temp = Bitmap.createScaledBitmap(pxerLayers.get(0).bitmap, picWidth * scale, picHeight * scale, false);
            mDialog.getTimelapseView().setImageBitmap(temp);
        }
    }

    /**
     * Writes layer 0 as cachePixel.png into a folder named by DesktopSharingActivity.STUDIO_NAME
     * on external storage, which the sharing screen opened from the timelapse dialog can use.
     * mkdir creates only that last folder, and write errors are only printed.
     */
    public void saveImageAsPng() {
        String dirName = "/" + DesktopSharingActivity.STUDIO_NAME;
        String fileName = "cachePixel.png";

        File rootFile = new File(Environment.getExternalStorageDirectory() + dirName);
        if (!rootFile.exists())
            rootFile.mkdir();

        File file = new File(rootFile, fileName);// there is set the name of the file
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file.getAbsolutePath());
            // The layer is scaled to its own size before compressing at quality 100.
            Bitmap temp = Bitmap.createScaledBitmap(pxerLayers.get(0).bitmap, pxerLayers.get(0).bitmap.getWidth(), pxerLayers.get(0).bitmap.getHeight(), false);
            temp.compress(Bitmap.CompressFormat.PNG, 100, out);
            // out is FileOutputStream to file
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only calls the super method; onDraw calls it at the end of each frame.
     */
    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Returns painted/total for the selected group, so a group of 40 with 15 left gives "25/40",
     * and an empty string with no selection.
     */
    private String getPixelsAvaibleOfCurrentColorPixelInString() {
        if (colorSelected == -1) {
            return "";
        }

        int totalPixels = mListPixel.get(colorSelected).getCreativeCTPixels().size();
        int countPixels = pixelAvaible[colorSelected];
        // A finished group turns the box green for this frame only, since onDraw sets boxPaint
        // back to white before the next call.
        if (countPixels == 0) {
            boxPaint.setColor(Color.parseColor("#A5D6A7"));
        }
        return "" + (totalPixels - countPixels) + "/" + totalPixels;
    }

    /**
     * Returns true only when a cell becomes correctly painted. An unpainted cell takes the target
     * color if the selected color matches, or a faint tint of the wrong color otherwise; a tinted
     * cell is fixed by the right color and cleared by another wrong one. Each correct cell is
     * recorded for the time lapse, counted down, closes its group at zero and is then removed from
     * numbersMap.
     */
    private synchronized boolean drawPixel(int xx, int yy) {
        if (!isValid(xx, yy)) return false;
        Bitmap layerBitmap = pxerLayers.get(currentLayer).bitmap;
        int pickcolor = getSelectedColor(), currentColor;
        int rightColor = mColorMap.getPixel(xx, yy), preColor = layerBitmap.getPixel(xx, yy);
        // Transparent target cells can never be painted.
        if (rightColor == Color.TRANSPARENT)
            return false;

        // Cells already painted correctly, or in no group, are skipped, which keeps pixelAvaible
        // from counting a cell twice.
        if (numbersMap[xx][yy] == -1)
            return false;

        // 0 is a transparent pixel, meaning the cell has never been touched or was cleared after a
        // mistake.
        if (preColor == 0) {// draw pencil mode
            if (pickcolor == rightColor) {
                layerBitmap.setPixel(xx, yy, rightColor);
                DesktopColorMapIO.saveCurrentTimeLapse(getContext(), xx, yy);
                pixelAvaible[numbersMap[xx][yy]]--;
                if (pixelAvaible[numbersMap[xx][yy]] == 0) {
                    onCompleteColorPixel(numbersMap[xx][yy]);
                }
                numbersMap[xx][yy] = -1;
                // Particle origin in picture units: screen x 612 with picRect.left 100 and scale 2
                // gives 256, the left edge of cell 16 at 16 units per cell.
                this.xx = (x - picRect.left) / mScaleFactor;
                this.yy = (y - picRect.top) / mScaleFactor;

                createParticles(15, 0.1f * particleUnit, this.xx, this.yy, 0.2f * particleUnit);
                return true;
            } else {
                // Alpha 50 keeps the mistake faint; the tint is not 0, so the next touch takes the
                // other branch.
                int r = Color.red(pickcolor);
                int g = Color.green(pickcolor);
                int b = Color.blue(pickcolor);
                currentColor = Color.argb(50, r, g, b);
                layerBitmap.setPixel(xx, yy, currentColor);
            }
        } else {
            // A cell already holding the target color is left as it is.
            if (preColor != rightColor) {
                //  incorrect color area
                if (rightColor == pickcolor) {
                    // the correct color is picked now, fix the pixel

                    layerBitmap.setPixel(xx, yy, rightColor);
                    DesktopColorMapIO.saveCurrentTimeLapse(getContext(), xx, yy);
                    pixelAvaible[numbersMap[xx][yy]]--;
                    if (pixelAvaible[numbersMap[xx][yy]] == 0) {
                        onCompleteColorPixel(numbersMap[xx][yy]);
                    }
                    numbersMap[xx][yy] = -1;
                    this.xx = (x - picRect.left) / mScaleFactor;
                    this.yy = (y - picRect.top) / mScaleFactor;

                    createParticles(15, 0.1f * particleUnit, this.xx, this.yy, 0.2f * particleUnit);
                    return true;
                } else {
                    // still a wrong color, clear the pixel
                    layerBitmap.setPixel(xx, yy, Color.TRANSPARENT);
                }
            }
        }
        return false;
    }

    /**
     * // pixel checking
     */
    private boolean isValid(int xx, int yy) {
        // Cell indexes run from 0 to picWidth - 1 and 0 to picHeight - 1, both ends included.
        return !(xx < 0 || xx > picWidth - 1 || yy < 0 || yy > picHeight - 1);
    }

    /**
     * Blink state: t grows 0.03 per frame and alpha is 55 + 200 * |cos t|, so it swings between 55
     * and 255.
     */
    int alpha = 0;
    float t = 0f;

    /**
     * Draws, in picture space: the fading reference image, the blinking overlay of the selected
     * group, the cell numbers when zoomed in, the paint layer and particles; then in screen space
     * the brush icon and the progress box. It then advances the fill and invalidates, so a new
     * frame is always requested.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        canvas.save();
        canvas.concat(drawMatrix);

        boolean hideText = false;


        // scale alpha fading from white
        int scaleAlpha = mScaleFactor > mMidScale ? 0 : 255 - (int) (((mScaleFactor - mMinScale) / (mMidScale - mMinScale) * 255));
        // scaleAlpha is 255 at mMinScale and 0 at or above mMidScale; with min 1, mid 3 and scale
        // 2 it is 255 - 127 = 128. Below 100, hideText becomes true, and then the reference image
        // is skipped and the numbers are drawn.
        if (scaleAlpha < 100f)
            hideText = true;
        // 255 / 2.3 gives 110, so the reference image never shows at more than about 43 % opacity.
        pxerPaint.setAlpha((int) (scaleAlpha / 2.3F));
        if (!hideText)
            canvas.drawBitmap(bgbitmap, null, picBoundary, pxerPaint);


        // blink effect
        if (colorSelectedBitmap != null) {
            // borderPaint keeps 255 - scaleAlpha from the previous frame, so the blink advances
            // only while scaleAlpha is above 105; zoomed further in, the overlay uses that fixed
            // alpha.
            if (borderPaint.getAlpha() < 150) {
                t += 0.03f;
                alpha = (int) (55 + 200 * Math.abs(Math.cos(t)));
                borderPaint.setAlpha(alpha);
            }
            canvas.drawBitmap(colorSelectedBitmap, null, picBoundary, borderPaint);
        }
        // Numbers fade in as the reference image fades out, from transparent at mMinScale to
        // opaque at mMidScale.
        borderPaint.setAlpha(255 - scaleAlpha);
        mGamingCallBack.onUpdateAlpha(scaleAlpha * 1f / 255f);

        borderPaint.setStyle(Paint.Style.FILL);
        // numbering ( when zoom done )
        if (hideText) {
            // Only cells in the visible range are visited, so the number pass scales with the
            // screen area, not the picture size.
            updateWRect();
            for (int i = wRect.left; i <= wRect.right; i++) {
                for (int j = wRect.top; j <= wRect.bottom; j++) {
                    if (isValid(i, j) && numbersMap[i][j] > -1) {
                        // Centered in the cell; half the text size is added to y because text is
                        // drawn from its baseline.
                        float x = picBoundary.left + (pxerSize) * (i + 0.5f);
                        float y = borderPaint.getTextSize() / 2f + picBoundary.top + (pxerSize) * (j + 0.5f);
                        canvas.drawText("" + (numbersMap[i][j] + 1), x, y, borderPaint);
                    }
                }
            }
        }

        // The paint layer is drawn over the numbers, so painted cells hide them.
        canvas.drawBitmap(pxerLayers.get(0).bitmap, null, picBoundary, mLayerPaint);

        // draw particles
        drawParticles(canvas, drawMatrix, boxPaint);
        boxPaint.setColor(Color.WHITE);
        canvas.restore();

        // The brush icon is drawn after restore, in screen pixels at brushRect set in onLayout.
        if (mState == STATE_MOVE_DRAW) {
            canvas.drawBitmap(brushBitmap, null, brushRect, mLayerPaint);
        }


        String text = getPixelsAvaibleOfCurrentColorPixelInString();
        // Box width grows with the text: "25/40" with textW 28 gives 5 * 28 + 30 = 170 px.
        float w = textW * text.length() + 30;
        float h = getHeight() - 50;
        canvas.drawRect(0, h - textH * 2, w, h + textH, mLayerPaint);
        boxPaint.setAlpha(255);
        canvas.drawRect(0, h - textH * 2 + 2, w - 2, h + textH - 2, boxPaint);
        canvas.drawText(text, 20, h, mLayerPaint);

        // fill effect
        if (isFill) {
            // One fill step per frame, so the fill speed follows the frame rate.
            fill_process();
        }

        // Requests the next frame, which keeps the blink, particles and fill moving without any
        // touch.
        invalidate();
    }

    // PARTICLES
    private float particleUnit = 1;
    /**
     * Live particles in picture units; drawParticles drops each one whose draw returns false.
     */
    List<Particle> tparticles = new ArrayList<>();

    private void createParticles(int range, float r, float x, float y, float range_v) {
        // Between range / 2 and range particles: range 15 gives 7 to 14.
        int n = (int) (range / 2f + Math.random() * range / 2);
        int color = getColorSelectedValue();

        // Effects are compared by value, so an effect read back from preferences picks its
        // branch. Anything else, including EFFECT_RAINBOW, takes the last branch.
        if (!EFFECT_NO.equals(mEffect)) {
            if (EFFECT_DEFAULT.equals(mEffect)) {
                for (int i = 0; i < n; i++) {
                    float vx = (float) Math.random() * range_v - range_v / 2;
                    float vy = (float) Math.random() * range_v - range_v / 2;
                    DesktopParticle p = new DesktopParticle(r, x, y, vx, vy, color);
                    tparticles.add(p);
                }
            } else if (EFFECT_GRASS.equals(mEffect)) {
                for (int i = 0; i < n; i++) {
                    float vx = (float) Math.random() * range_v - range_v / 2;
                    float vy = (float) Math.random() * range_v - range_v / 2;
                    DesktopSpriteParticle p =
                            new DesktopSpriteParticle(ani[i % ani.length], r, x, y, vx, vy, vy * 10.0f);
                    tparticles.add(p);
                }
            } else {
                for (int i = 0; i < n; i++) {
                    float vx = (float) Math.random() * range_v - range_v / 2;
                    float vy = (float) Math.random() * range_v - range_v / 2;
                    DesktopParticle p = new DesktopParticle(r, x, y, vx, vy, -1);
                    tparticles.add(p);
                }
            }
        }
    }

    /**
     * Index i is decremented after a removal so the element that slid into its place is not
     * skipped.
     */
    private void drawParticles(Canvas canvas, Matrix matrix, Paint paint) {
        for (int i = 0; i < tparticles.size(); i++) {
            Particle p = tparticles.get(i);
            if (!p.draw(canvas, matrix, paint))
                tparticles.remove(i--);
        }
    }

    /**
     * Five leaf and sparkle sprites loaded in initPxerInfo; the grass effect cycles through them
     * by particle index and needs initPxerInfo first.
     */
    DesktopAnimation[] ani = null;
    private int ani_index = 0;

    /**
     * Keeps onLayout from resetting the zoom on every later layout pass.
     */
    boolean scaled = false;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Derives every size from the view width, so the look matches across screens; mLayerPaint
     * comes from init, so init must run before the first layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Thresholds for desRadial: 30 % and 15 % of the width.
        maxRa = getWidth() * 0.3f;
        minRa = getWidth() * 0.15f;

        mTouchSlop = getWidth() * 20 / 720f;
        if (!scaled) {
            scaleAtFirst();
            scaled = true;
        }
        mLayerPaint.setTextSize(getWidth() / 25f);
        // Integer division: a 1080 px view gives textW 28 and textH 30.
        textW = getWidth() / 38;
        textH = getWidth() / 35;

        // One forty-eighth of the width, 22.5 on a 1080 px view, used for particle size and speed.
        particleUnit = 0.0208333333f * getWidth();

        brushRect = new Rect();
        // On a 1080 px view the brush icon is 83 px square, set just above the progress box at the
        // bottom left.
        int recSize = getWidth() / 13;
        int brushTop = (int) (getHeight() - 50 - textH - 1.5f * recSize);
        brushRect.set(10, brushTop, 10 + recSize, brushTop + recSize);
    }

    /**
     * Cells still to paint per group; reaching 0 marks the group finished.
     */
    private int[] pixelAvaible;

    /**
     * Must run after init and before painting or drawing cell numbers: it creates numbersMap and
     * pixelAvaible, selects group 0 and replays saved progress. Replayed correct cells are counted
     * down and can finish groups, so the completion callbacks, including the timelapse when
     * everything is done, may fire during this call.
     */
    public void initPxerInfo() {
        pxerSize = 16;

        // Picture space is 16 units per cell, so a 32 x 32 picture is 512 x 512 before the matrix
        // scales it.
        picBoundary.set(0, 0, pxerSize * picWidth, pxerSize * picHeight);
        borderPaint.setTextSize(pxerSize / 2.6f);
        borderPaint.setAlpha(225);
        borderPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.FILL);


        // Every cell starts at -1 and then gets its group index, so cells outside all groups keep
        // -1.
        numbersMap = new int[picWidth][picHeight];
        for (int i = 0; i < picWidth; i++) {
            for (int j = 0; j < picHeight; j++) {
                numbersMap[i][j] = -1;
            }
        }
        for (int i = 0; i < mListPixel.size(); i++) {
            DesktopColorPixer cp = mListPixel.get(i);
            List<DesktopPixel> list = cp.getCreativeCTPixels();
            for (int j = 0; j < list.size(); j++) {
                DesktopPixel p = list.get(j);
                numbersMap[p.getX()][p.getY()] = i;
            }
        }
        borderPaint.setStyle(Paint.Style.STROKE);


        // Each count starts at the group size and only drawPixel or the restore below lower it.
        pixelAvaible = new int[mListPixel.size()];
        for (int i = 0; i < mListPixel.size(); i++) {
            pixelAvaible[i] = mListPixel.get(i).getCreativeCTPixels().size();
        }

        // Group 0 is selected before progress is restored; the restore can move the selection if
        // that group is already complete.
        selectColor(0);

        // restore saved progress
        DesktopColorMap prcessColorMap = mDesktopPixerImg.getProcessMap();
        // Saved pixels are copied as they are, wrong tints included, but only cells whose saved
        // color equals the target count as done.
        if (prcessColorMap != null) {
            Bitmap layerBitmap = pxerLayers.get(currentLayer).bitmap;
            for (int i = 0; i < prcessColorMap.getWidth(); i++) {
                for (int j = 0; j < prcessColorMap.getHeight(); j++) {
                    int color = prcessColorMap.getPixel(i, j);
                    layerBitmap.setPixel(i, j, color);
                    if (color != Color.TRANSPARENT && color == mColorMap.getPixel(i, j)) {
                        pixelAvaible[numbersMap[i][j]]--;
                        if (pixelAvaible[numbersMap[i][j]] == 0) {
                            onCompleteColorPixel(numbersMap[i][j]);
                        }
                        numbersMap[i][j] = -1;
                    }
                }
            }
        }

        // The grass effect sprites; each is passed to DesktopAnimation with the same arguments 1,
        // 1, 1, 0.
        Bitmap bm = DesktopTool.getBitmapFromAsset(getContext(), "leaf.png");
        ani = new DesktopAnimation[5];
        ani[0] = new DesktopAnimation(bm, 1, 1, 1, 0);
        bm = DesktopTool.getBitmapFromAsset(getContext(), "red-leaf.png");
        ani[1] = new DesktopAnimation(bm, 1, 1, 1, 0);
        bm = DesktopTool.getBitmapFromAsset(getContext(), "leaf_3.png");
        ani[2] = new DesktopAnimation(bm, 1, 1, 1, 0);
        bm = DesktopTool.getBitmapFromAsset(getContext(), "leaf_4.png");
        ani[3] = new DesktopAnimation(bm, 1, 1, 1, 0);
        bm = DesktopTool.getBitmapFromAsset(getContext(), "sparkle.png");
        ani[4] = new DesktopAnimation(bm, 1, 1, 1, 0);
    }


    float radial = 0f;
    /**
     * onLayout replaces both values with 30 % and 15 % of the view width.
     */
    float maxRa = 1f;
    float minRa = 1f;
    float desRadial = 0.0f;
    /**
     * Particle origin in picture units, set by drawPixel from the last touch position.
     */
    float xx, yy;

    float xxx = 0;
    float yyy = 0;

    /**
     * Shows the replay over a faded copy of the reference image. Its button exports the layer,
     * opens the sharing screen and closes the dialog; closing it in any way cancels the replay
     * task, so mTimelapseTask must be set before showDialog.
     */
    public class TimeLapseDialog {

        ImageView timelapseView, background;


        public void showDialog(Context act) {
            final Dialog dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.desktop_dlog_time_lapse);
            timelapseView = dialog.findViewById(R.id.time_lapse);
            background = dialog.findViewById(R.id.bg_time_lapse);
            Button dialogButton = dialog.findViewById(R.id.btn_dialog);
            dialogButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImageAsPng();
                    Intent intent = new Intent(getContext(), DesktopSharingActivity.class);
                    getContext().startActivity(intent);
                    dialog.dismiss();
                }
            });
            // Cancel with interrupt ends the background loop, which checks isCancelled on each
            // pass.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mTimelapseTask.cancel(true);
                }
            });

            // Same whole-number enlargement as the replay, so both images line up at the same
            // size.
            int scale = Math.min(MAX_SCALE_FACTOR / picWidth, MAX_SCALE_FACTOR / picHeight);
            Bitmap temp = Bitmap.createScaledBitmap(bgbitmap, picWidth * scale, picHeight * scale, false);
            background.setAlpha(0.3f);
            background.setImageBitmap(temp);
            dialog.show();
        }

        public ImageView getTimelapseView() {
            return timelapseView;
        }
    }

    /* -----------------------------------------------------------------------------  sacle ----------------------------------------------------------------------------- */

    /**
     * on scale
     *
     * @param detector
     * @return
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Acts only in STATE_SCALE, which onTouchEvent sets when a second finger is down.
        float scaleFactor = detector.getScaleFactor();
        if (mState == STATE_SCALE) {
            // A step that would leave the zoom bounds is dropped; the factor is only clamped and
            // the matrix stays as it was.
            if (mScaleFactor * scaleFactor < mMinScale || mScaleFactor * scaleFactor > mMaxScale) {
                mScaleFactor = Math.max(mMinScale, Math.min(mScaleFactor, mMaxScale));
            } else {
                // Scales about the pinch focus: shift the focus to the origin, scale, shift back,
                // so the point under the fingers stays still. A factor of 1.1 at zoom 2 gives 2.2,
                // and the pan is clamped afterwards.
                mScaleFactor *= scaleFactor;
                Matrix matrix = new Matrix();
                float px = detector.getFocusX();
                float py = detector.getFocusY();
                matrix.postTranslate(-px, -py);
                matrix.postScale(scaleFactor, scaleFactor);
                matrix.postTranslate(px, py);
                drawMatrix.postConcat(matrix);
                standardizedDrawMatrix();
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        //return true to continue the scale detector.
        return true;
    }

    /**
     * On scale end
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The pinch is over, so later single-finger moves may pan or paint again.
        mPreState = mState;
        mState = STATE_NONE;
    }



    /**
     * Zoom in
     */
    public void zoomIn() {
        // Animates over 1 s from the current zoom to mMaxScale; every frame rebuilds the matrix
        // centered in the view, so any pan is discarded.
        ValueAnimator animator = ValueAnimator.ofFloat(mScaleFactor, mMaxScale);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mScaleFactor = value;
                drawMatrix.reset();
                Matrix matrix = new Matrix();
                // Centers picBoundary in the view before scaling about the view center.
                matrix.postTranslate((getWidth() - picBoundary.width()) / 2, (getHeight() - picBoundary.height()) / 2);
                float px = getWidth() / 2;
                float py = getHeight() / 2;
                matrix.postTranslate(-px, -py);
                matrix.postScale(value, value);
                matrix.postTranslate(px, py);
                drawMatrix.postConcat(matrix);
            }
        });
        animator.setRepeatCount(0);
        animator.start();
    }

    /**
     * Zoom out
     */
    public void zoomOut() {
        scaleAtFirst();
    }

    /**
     * Scale at the very first.
     */
    public void scaleAtFirst() {
        // Fits the whole picture into 60 % of the view and derives the zoom bounds from it.
        mScaleFactor = 1;
        drawMatrix.reset();

        // A 32 x 32 picture at 16 units is 512; on a 1080 x 1920 view this gives min(648 / 512,
        // 1152 / 512) = 1.27.
        float displayScale = Math.min(getWidth() * 0.6f / (picWidth * pxerSize), getHeight() * 0.6f / (picHeight * pxerSize));
        mMinScale = displayScale;

        float devideVal = getWidth() / 7f;
        // At maximum zoom one cell is a seventh of the view width: 1080 / 7 / 16 = 9.64.
        mMaxScale = devideVal / pxerSize;

        // Halfway between the bounds, 5.45 in the same example; onDraw fades the numbers in
        // between mMinScale and this value.
        mMidScale = mMinScale + (mMaxScale - mMinScale) / 2f;


        mScaleFactor = displayScale;
        Matrix matrix = new Matrix();
        // Centers picBoundary in the view, then scales about the view center, so the picture stays
        // centered.
        matrix.postTranslate((getWidth() - picBoundary.width()) / 2, (getHeight() - picBoundary.height()) / 2);
        float px = getWidth() / 2;
        float py = getHeight() / 2;
        matrix.postTranslate(-px, -py);
        matrix.postScale(displayScale, displayScale);
        matrix.postTranslate(px, py);
        drawMatrix.postConcat(matrix);
    }

    /* -----------------------------------------------------------------------------  Getter && Setter ----------------------------------------------------------------------------- */
    public List<DesktopColorPixer> getListPixel() {
        return mListPixel;
    }

    public void updateEffect(String effect) {
        mEffect = effect;
        // Existing particles are dropped so the old style disappears at once.
        tparticles.clear();
    }
}
