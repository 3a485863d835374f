package liveness.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Face frame drawn over the camera preview: the mask colour everywhere but an oval in the upper
 * middle, the oval's outline, and a dashed ellipse inside it turned by rotationAngle. The face
 * position and animation fields are kept for the layout's callback.
 */
public final class FaceOverlayView extends View {

    public boolean animating;

    public boolean showPicture;

    public boolean resetPending;

    public float faceX = -1.0f;

    public float faceY = -1.0f;

    public float faceScale = -1.0f;

    public int rotationAngle;

    public int styleMode;

    public int maskColor = Color.WHITE;

    public int ovalColor = 0xFF2EB872;

    public int ovalNormalColor = 0xFFCCCCCC;

    public int dashedEllipseColor = 0xFF2EB872;

    public final Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint ovalBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceOverlayView(Context context) {
        super(context);
        this.ovalPaint.setStyle(Paint.Style.STROKE);
        this.ovalPaint.setStrokeWidth(8.0f);
        this.ovalPaint.setColor(this.ovalNormalColor);
        this.ovalBorderPaint.setStyle(Paint.Style.STROKE);
        this.ovalBorderPaint.setStrokeWidth(2.0f);
        this.ovalBorderPaint.setColor(this.ovalColor);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setStrokeWidth(2.0f);
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{12.0f, 12.0f}, 0.0f));
        this.dashedPaint.setColor(this.dashedEllipseColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The oval takes 70% of the width, is 1.3 times as tall as wide, and sits a little above
        // the middle.
        float ovalWidth = width * 0.7f;
        float ovalHeight = ovalWidth * 1.3f;
        float left = (width - ovalWidth) / 2.0f;
        float top = Math.max(0.0f, height * 0.45f - ovalHeight / 2.0f);
        RectF oval = new RectF(left, top, left + ovalWidth, top + ovalHeight);
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0.0f, 0.0f, width, height, Path.Direction.CW);
        mask.addOval(oval, Path.Direction.CW);
        this.maskPaint.setColor(this.maskColor);
        canvas.drawPath(mask, this.maskPaint);
        canvas.drawOval(oval, this.ovalPaint);
        canvas.drawOval(oval, this.ovalBorderPaint);
        canvas.save();
        canvas.rotate(this.rotationAngle, oval.centerX(), oval.centerY());
        RectF inner = new RectF(oval);
        inner.inset(ovalWidth * 0.08f, ovalHeight * 0.08f);
        canvas.drawOval(inner, this.dashedPaint);
        canvas.restore();
    }
}
