package app.view;

import androidx.annotation.NonNull;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

/**
 * Edge treatment that cuts a cradle into the edge path.
 */
public class CradleDrawable extends EdgeTreatment implements Cloneable {

  public float cradleVerticalOffset;

  public float cradleRadius;

  public float cradleGap;

  public float cradleWidth;

  /**
   * The default of -1 marks a full cradle; see the fullCradle test in b.
   */
  public float cradleDepth = -1f;

  // Horizontal adjustment of cradle center
  public float cradleHorizontalOffset;

  /** Sets the cradle args with the given values. */
  public CradleDrawable(
      float cradleRadius,
      float cradleGap,
      float cradleVerticalOffset) {
    // The offset goes through its setter, so a negative value throws here too. cradleWidth starts
    // at 0, so b draws no cradle until setCradleWidth is called.
    this.cradleRadius = cradleRadius;
    this.cradleGap = cradleGap;
    setCradleVerticalOffset(cradleVerticalOffset);
    cradleHorizontalOffset = 0;
  }

  /**
   * The second argument plus cradleHorizontalOffset gives the cradle's centre x. The first is the
   * x passed to the final shapePath.lineTo call, and every exit ends with shapePath.lineTo(left, 0).
   */
  @Override
  public void getEdgePath(float left, float top, float fabAnimationPhase, @NonNull ShapePath shapePath) {
    // No cradle when its width is zero: draw a straight edge.
    if (this.cradleWidth == 0) {
      shapePath.lineTo(left, 0);
      return;
    }
    // This is cradleRadius plus half the width. For example, radius 10 and width 20 give 20.
    float diskRadius = (cradleRadius * 2 + this.cradleWidth) / 2f;
    float verticalOffset = cradleVerticalOffset * fabAnimationPhase;
    float currentCradleGap = cradleGap * fabAnimationPhase;
    float newLeft = top + cradleHorizontalOffset;
    // At phase 0 the offset equals diskRadius, so the ratio below is exactly 1 and b takes the
    // straight-edge exit.
    float diskCenterYOffset = (1 - fabAnimationPhase) * diskRadius + verticalOffset;

    // After offset, the disk is further down than the cradle, so we don't need to do anything.
    if (diskCenterYOffset / diskRadius >= 1) {
      shapePath.lineTo(left, 0);
      return;
    }
    float fabmargin = this.cradleDepth * fabAnimationPhase;
    // Whether we've reached a full dent, which has a different path.
    boolean fullCradle = this.cradleDepth == -1f || Math.abs(this.cradleDepth * 2 - this.cradleWidth) < .1f;
    float cradleSideAngleDegrees = 0;
    if (!fullCradle) {
      cradleSideAngleDegrees = 1.75f;
      // A partial cradle puts the disk centre on the edge and tilts the side arcs by 1.75 degrees.
      diskCenterYOffset = 0;
    }
    float cradleIntersectorRadiusFromTop = diskRadius + currentCradleGap;
    float cradleIntersectorCenterY = diskCenterYOffset + currentCradleGap;
    // The early exit keeps diskCenterYOffset below diskRadius. With non-negative gap and offset,
    // the radicand stays positive instead of giving NaN.
    float intersectsAtXFromTop =
        (float)
            Math.sqrt(
                cradleIntersectorRadiusFromTop * cradleIntersectorRadiusFromTop
                    - cradleIntersectorCenterY * cradleIntersectorCenterY);
    float intersectsAtYFromTop = newLeft - intersectsAtXFromTop;
    float intersectsAtXFromTop2 = newLeft + intersectsAtXFromTop;
    // We compute the angle between a horizontal line and the line from the center of the
    // cradle intersectors to the circle intersectors to make the cradle tangent to the circle.
    float intersectAngle =
        (float) Math.toDegrees(Math.atan(intersectsAtXFromTop / cradleIntersectorCenterY));
    // We now know the intersection angle of the intersectors, we need the angle between a horizontal
    // line and the line from the center of the intersector to the center of the cradle in order to
    // start and end our arcs at the correct position.
    float intersectCenterAngle = (90 - intersectAngle) + cradleSideAngleDegrees;
    shapePath.lineTo(intersectsAtYFromTop, 0);
    shapePath.addArc(
        intersectsAtYFromTop - currentCradleGap,
        0,
        intersectsAtYFromTop + currentCradleGap,
        currentCradleGap * 2,
        270,
        intersectAngle);
    // A full dent is a single arc around the disk; otherwise two arcs joined by a line.
    if (fullCradle) {
      float oleft = newLeft - diskRadius;
      float otop = -diskRadius - diskCenterYOffset;
      float oright = newLeft + diskRadius;
      float oBottom = diskRadius - diskCenterYOffset;
      float startAngle = 180 - intersectCenterAngle;
      float sweepAngle = intersectCenterAngle * 2 - 180;
      shapePath.addArc(oleft, otop, oright, oBottom, startAngle, sweepAngle);
    } else {
      float shapeHeight =
          cradleRadius;
      float horizontalRadius =
          cradleRadius;
      float oleft = newLeft - diskRadius;
      float otop = -shapeHeight - fabmargin;
      float oright = shapeHeight + fabmargin * 2 + oleft;
      float oBottom = shapeHeight + fabmargin;
      float startAngle = 180 - intersectCenterAngle;
      // This covers only half the sweep. The arc drawn after the m call covers the other side.
      float sweepAngle = (intersectCenterAngle * 2 - 180) / 2f;
      shapePath.addArc(oleft, otop, oright, oBottom, startAngle, sweepAngle);
      shapePath.lineTo(
          newLeft + diskRadius - (horizontalRadius / 2 + fabmargin),
          shapeHeight + fabmargin);
      oright = newLeft + diskRadius;
      shapePath.addArc(
            oright - (fabmargin * 2 + horizontalRadius),
          -shapeHeight - fabmargin,
            oright,
          shapeHeight + fabmargin,
          90,
          -90 + intersectCenterAngle);
    }
    // Complete the bottom edge with our second round intersector arc
    shapePath.addArc(
        intersectsAtXFromTop2 - currentCradleGap,
        0,
        intersectsAtXFromTop2 + currentCradleGap,
        currentCradleGap * 2,
        270 - intersectAngle,
        intersectAngle);
    // We're done with our arcs, now lets draw the last bit across the bottom of the shape.
    shapePath.lineTo(left, 0);
  }

  /** Getters/Setters **/

  public float getCradleVerticalOffset() {
    return cradleVerticalOffset;
  }

  public float getCradleDepth() {
    return this.cradleDepth;
  }

  public float getCradleRadius() {
    return cradleRadius;
  }

  public float getCradleGap() {
    return cradleGap;
  }

  public float getCradleWidth() {
    return cradleWidth;
  }

  public float getCradleHorizontalOffset() {
    return cradleHorizontalOffset;
  }

  /**
   * Only negative values are rejected; zero is accepted. The other setters take any value.
   */
  public void setCradleVerticalOffset(float cradleVerticalOffset) {
    if (cradleVerticalOffset < 0) {
      throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
    }
    this.cradleVerticalOffset = cradleVerticalOffset;
  }

  public void setCradleDepth(float cradleDepth) {
    this.cradleDepth = cradleDepth;
  }

  public void setCradleRadius(float cradleRadius) {
    this.cradleRadius = cradleRadius;
  }

  public void setCradleGap(float cradleGap) {
    this.cradleGap = cradleGap;
  }

  public void setCradleWidth(float cradleWidth) {
    this.cradleWidth = cradleWidth;
  }

public void setCradleHorizontalOffset(float cradleHorizontalOffset) {
    this.cradleHorizontalOffset = cradleHorizontalOffset;
  }

}
