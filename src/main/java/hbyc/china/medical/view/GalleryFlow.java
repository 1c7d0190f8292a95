/*
 * Gallery that gives each child a 3D matrix in getChildStaticTransformation, using a Camera to
 * push the child back and turn it by its distance from the gallery's centre. Every constructor
 * switches static transformations on, which is what makes Gallery call that method while drawing
 * each child.
 */
package hbyc.china.medical.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover-flow Gallery: the centred child faces the viewer, the others turn away about the Y axis
 * and sink back the further they are from the centre.
 */
public class GalleryFlow extends Gallery {

	/**
	 * Degrees of Y rotation for a child one child width or more from the centre.
	 */
	private static final int MAX_ROTATION = 50;
	/** How far (in camera units, positive is away from the viewer) a side child sinks back. */
	private static final int MAX_DEPTH = 120;

	private final Camera mCamera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childWidth = child.getWidth();
		// A child has width 0 before layout; skipping it avoids a division by zero.
		if (childWidth == 0) {
			return false;
		}
		int galleryCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + childWidth / 2;
		// One child width from the centre gives the full rotation.
		float offset = Math.max(-1f, Math.min(1f, (float) (galleryCenter - childCenter) / childWidth));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		Matrix matrix = t.getMatrix();
		mCamera.save();
		// For a child half a width right of centre, offset is -0.5, so it sinks 60 units and turns
		// -25 degrees; the centred child gets offset 0 and no change.
		mCamera.translate(0f, 0f, MAX_DEPTH * Math.abs(offset));
		mCamera.rotateY(MAX_ROTATION * offset);
		mCamera.getMatrix(matrix);
		// restore undoes this child's moves, so the next child starts from a fresh camera.
		mCamera.restore();
		int halfWidth = childWidth / 2;
		int halfHeight = child.getHeight() / 2;
		// Moving the origin to the child's centre before the turn and back after it makes the
		// child turn about its middle, not its left edge.
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		return true;
	}
}
