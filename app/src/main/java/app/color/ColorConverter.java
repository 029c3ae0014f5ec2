/*
 * Static sRGB and CIE helpers: ARGB ints to linear channels scaled 0–100, to XYZ, Y and L*, and L*
 * back to an ARGB int, plus the CAT16 matrices and white point Cam16Color reads. Alpha is ignored
 * throughout.
 */
package app.color;

import android.graphics.Color;

public abstract class ColorConverter {

   public static final float[][] cat16Matrix;
   public static final float[][] cat16InverseMatrix;
   public static final float[] whitePoint;
   public static final float[][] srgbToXyzMatrix;

   /**
    * Inverse of yToLstar on a 0–100 Y scale; for example L* 50 gives ((50 + 16) / 116)^3 * 100 ≈
    * 18.42.
    */
   public static float lstarToY(float lstar) {
      return (lstar > 8.0F?(float)Math.pow((lstar + 16.0D) / 116.0D, 3.0D):lstar / 903.2963F) * 100.0F;
   }

   /**
    * Not clamped: an amount of 0 gives start, 1 gives stop, and values outside 0–1 extrapolate.
    */
   public static float lerp(float start, float stop, float amount) {
      return start + (stop - start) * amount;
   }

   /**
    * Applies the sRGB transfer curve and scales to 0–100; 255 gives 100, and 10 gives
    * 10/255/12.92*100 ≈ 0.30 from the linear segment.
    */
   public static float channelToLinear(int channel) {
      float linearC = (float)channel / (float)255;
      float l = linearC <= 0.04045F?linearC / 12.92F:(float)Math.pow((double)((linearC + 0.055F) / 1.055F), 2.4000000953674316D);
      return l * 100.0F;
   }

   /**
    * Linear below the threshold and cube root above it; Y 100 gives 116 - 16 = 100.
    */
   public static float yToLstar(float y) {
      float ratio = y / 100.0F;
      float lstar;
      if(ratio <= 0.008856452F) {
         lstar = ratio * 903.2963F;
      } else {
         lstar = 116.0F * (float)Math.cbrt((double)ratio) - 16.0F;
      }

      return lstar;
   }

   public static float argbToLstar(int argb) {
      return yToLstar(argbToY(argb));
   }

   public static float[] argbToXyz(int argb) {
      float r = channelToLinear(Color.red(argb));
      float g = channelToLinear(Color.green(argb));
      float b = channelToLinear(Color.blue(argb));
      float x = srgbToXyzMatrix[0][0] * r + srgbToXyzMatrix[0][1] * g + srgbToXyzMatrix[0][2] * b;
      float y = srgbToXyzMatrix[1][0] * r + srgbToXyzMatrix[1][1] * g + srgbToXyzMatrix[1][2] * b;
      float z = srgbToXyzMatrix[2][0] * r + srgbToXyzMatrix[2][1] * g + srgbToXyzMatrix[2][2] * b;
      return new float[]{x, y, z};
   }

   public static float argbToY(int argb) {
      float r = channelToLinear(Color.red(argb));
      float g = channelToLinear(Color.green(argb));
      float b = channelToLinear(Color.blue(argb));
      // Needs only the middle matrix row, since Y alone determines L*.
      return srgbToXyzMatrix[1][0] * r + srgbToXyzMatrix[1][1] * g + srgbToXyzMatrix[1][2] * b;
   }

   public static int lstarToArgb(float lstar) {
      // Out-of-range L* returns opaque black (0xFF000000) below 1 and opaque white (-1) above 99.
      if(lstar < 1.0F) {
         return -16777216;
      } else if(lstar > 99.0F) {
         return -1;
      } else {
         float fy = (lstar + 16.0F) / 116.0F;
         float y = lstar > 8.0F?fy * fy * fy:lstar / 903.2963F;
         float cube = fy * fy * fy;
         // Both x and z take the same branch, so the color is the white point scaled by one factor
         // per axis.
         boolean aboveEpsilon = cube > 0.008856452F;
         float x = aboveEpsilon?cube:(fy * 116.0F - 16.0F) / 903.2963F;
         float z = !aboveEpsilon?(fy * 116.0F - 16.0F) / 903.2963F:cube;
         return n0.a_2.b(x * whitePoint[0], y * whitePoint[1], z * whitePoint[2]);
      }
   }

   static {
      cat16Matrix = new float[][]{{0.401288F, 0.650173F, -0.051461F}, {-0.250268F, 1.204414F, 0.045854F}, {-0.002079F, 0.048952F, 0.953127F}};
      cat16InverseMatrix = new float[][]{{1.8620678F, -1.0112547F, 0.14918678F}, {0.38752654F, 0.62144744F, -0.00897398F}, {-0.0158415F, -0.03412294F, 1.0499644F}};
      // Y is 100, matching the 0–100 scale channelToLinear produces.
      whitePoint = new float[]{95.047F, 100.0F, 108.883F};
      srgbToXyzMatrix = new float[][]{{0.41233894F, 0.35762063F, 0.18051042F}, {0.2126F, 0.7152F, 0.0722F}, {0.01932141F, 0.11916382F, 0.9503448F}};
   }
}
