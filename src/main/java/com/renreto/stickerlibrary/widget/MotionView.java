package com.renreto.stickerlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.MotionEntity;

/**
 * Draws its entities in order, the last on top. Touching an entity selects it (touching empty
 * space unselects); one finger moves the selected entity, two fingers scale and rotate it, and a
 * double tap reports the entity under the finger. Every change of selection is reported.
 */
public class MotionView extends View {

    public interface MotionViewCallback {
        void onEntitySelected(MotionEntity entity);

        void onEntityDoubleTap(MotionEntity entity);
    }

    private final List<MotionEntity> entities = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private MotionEntity selectedEntity;
    private MotionViewCallback motionViewCallback;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private float lastX;
    private float lastY;
    private float lastAngle;

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (motionViewCallback != null) {
                    motionViewCallback.onEntityDoubleTap(findEntityAtPoint(e.getX(), e.getY()));
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (selectedEntity != null) {
                    selectedEntity.scaleBy(detector.getScaleFactor());
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setMotionViewCallback(MotionViewCallback callback) {
        motionViewCallback = callback;
    }

    public List<MotionEntity> getEntities() {
        return entities;
    }

    public MotionEntity getSelectedEntity() {
        return selectedEntity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (MotionEntity entity : entities) {
            entity.draw(canvas, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectEntity(findEntityAtPoint(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedEntity != null) {
                    if (event.getPointerCount() > 1) {
                        float angle = angle(event);
                        selectedEntity.rotateBy(angle - lastAngle);
                        lastAngle = angle;
                    } else {
                        selectedEntity.moveBy(event.getX() - lastX, event.getY() - lastY);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays, so the entity doesn't jump.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(staying);
                lastY = event.getY(staying);
                return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * The topmost entity under the point, or null.
     */
    private MotionEntity findEntityAtPoint(float x, float y) {
        PointF point = new PointF(x, y);
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i).pointInLayerRect(point)) {
                return entities.get(i);
            }
        }
        return null;
    }

    private void selectEntity(MotionEntity entity) {
        if (entity == selectedEntity) {
            return;
        }
        if (selectedEntity != null) {
            selectedEntity.setIsSelected(false);
        }
        if (entity != null) {
            entity.setIsSelected(true);
        }
        selectedEntity = entity;
        invalidate();
        if (motionViewCallback != null) {
            motionViewCallback.onEntitySelected(entity);
        }
    }

    public void unselectEntity() {
        selectEntity(null);
    }

    /**
     * Centres the entity on the view, selects it and redraws.
     */
    public void addEntityAndPosition(MotionEntity entity) {
        entity.moveCenterTo(new PointF(getWidth() / 2.0F, getHeight() / 2.0F));
        entities.add(entity);
        selectEntity(entity);
    }

    public void deleteSelectedEntity() {
        if (selectedEntity != null) {
            entities.remove(selectedEntity);
            unselectEntity();
        }
    }

    public void clearEntities() {
        unselectEntity();
        entities.clear();
        invalidate();
    }
}
