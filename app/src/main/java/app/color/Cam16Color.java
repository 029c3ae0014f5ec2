/*
 * Holds one color as CAM16 appearance values and converts between them and ARGB ints under given
 * viewing conditions. fromArgbInViewing runs sRGB to XYZ, into CAT16 cone space, through
 * adaptation and response compression, and on to hue, lightness J, chroma and the CAM16-UCS
 * coordinates J*, a*, b*. toArgbInViewing runs that chain backwards, starting from hue, chroma and
 * J only. fromJchInViewing builds an instance straight from J, C and h without any ARGB step, and
 * distanceTo compares colors in J*a*b*. solveToArgbInViewing and solveForTone bisect on chroma and
 * on J to reach a requested L* (tone); solveForTone always uses the default viewing conditions.
 */
package app.color;

public class Cam16Color {

   /**
    * Degrees; fromArgbInViewing keeps it in [0, 360), while fromJchInViewing stores whatever it is
    * given.
    */
   public final float hue;
   public final float chroma;
   public final float lightness;
   public final float brightness;
   public final float colorfulness;
   public final float saturation;
   /**
    * CAM16-UCS coordinates; distanceTo reads only these three.
    */
   public final float lightnessStar;
   public final float aStar;
   public final float bStar;


   /**
    * Every factory passes values in this order: hue, chroma, J, brightness Q, colorfulness M,
    * saturation s, J*, a*, b*.
    */
   public Cam16Color(float hue, float chroma, float lightness, float brightness, float colorfulness, float saturation, float lightnessStar, float aStar, float bStar) {
      this.hue = hue;
      this.chroma = chroma;
      this.lightness = lightness;
      this.brightness = brightness;
      this.colorfulness = colorfulness;
      this.saturation = saturation;
      this.lightnessStar = lightnessStar;
      this.aStar = aStar;
      this.bStar = bStar;
   }

   public float getAStar() {
      return this.aStar;
   }

   public float getBStar() {
      return this.bStar;
   }

   public float getChroma() {
      return this.chroma;
   }

   public float getHue() {
      return this.hue;
   }

   public float getLightness() {
      return this.lightness;
   }

   public float getLightnessStar() {
      return this.lightnessStar;
   }

   /**
    * Takes the Euclidean distance in J*a*b* and compresses it as 1.41 * d^0.63; differences of 3,
    * 4 and 0 give d = 5 and about 3.89.
    */
   public float distanceTo(Cam16Color other) {
      float dLStar = this.getLightnessStar() - other.getLightnessStar();
      float dAStar = this.getAStar() - other.getAStar();
      float dBStar = this.getBStar() - other.getBStar();
      double dEPrime = Math.sqrt((double)(dLStar * dLStar + dAStar * dAStar + dBStar * dBStar));
      double dE = 1.41D * Math.pow(dEPrime, 0.63D);
      return (float)dE;
   }

   public int toArgb() {
      return this.toArgbInViewing(ViewingConditions.DEFAULT);
   }

   /**
    * Reads only hue, chroma and lightness J, so a fromJch instance and a fromArgb instance with
    * the same J, C and h give the same ARGB.
    */
   public int toArgbInViewing(ViewingConditions viewingConditions) {
      // alpha = C / sqrt(J/100); zero chroma or zero J gives 0, which skips the division by zero
      // and makes a and b zero below, an achromatic color.
      float alpha = this.getChroma() != 0.0F && this.getLightness() != 0.0F?this.getChroma() / (float)Math.sqrt((double)this.getLightness() / 100.0D):0.0F;
      // Inverts alpha = t^0.9 * (1.64 - 0.29^n)^0.73 from fromArgbInViewing.
      float t = (float)Math.pow((double)alpha / Math.pow(1.64D - Math.pow(0.29D, (double)viewingConditions.getBackgroundRatio()), 0.73D), 1.0D / 0.9D);
      double hRad = (double)(this.getHue() * 3.1415927F / 180.0F);
      // The 360° shift fromArgbInViewing applies to hues below 20.14 leaves the cosine unchanged,
      // so no shift is needed here.
      float eHue = 0.25F * (float)(Math.cos(2.0D + hRad) + 3.8D);
      // Inverts J = 100 * (A / Aw)^(c*z) to recover the achromatic response A.
      float ac = viewingConditions.getAchromaticWhite() * (float)Math.pow((double)this.getLightness() / 100.0D, 1.0D / (double)viewingConditions.getSurround() / (double)viewingConditions.getExponent());
      float p1 = eHue * 3846.1538F * viewingConditions.getSurroundChromaticInduction() * viewingConditions.getBackgroundChromaticInduction();
      float p2 = ac / viewingConditions.getBackgroundBrightnessInduction();
      float hSin = (float)Math.sin(hRad);
      float hCos = (float)Math.cos(hRad);
      // Solves for the magnitude of the opponent vector (a, b) from t, p1, p2 and the hue's sine
      // and cosine.
      float gamma = 23.0F * (p2 + 0.305F) * t / (23.0F * p1 + 11.0F * t * hCos + 108.0F * t * hSin);
      float a = gamma * hCos;
      float b = gamma * hSin;
      // Recovers the three compressed cone responses from p2, a and b, undoing the weighted sums
      // in fromArgbInViewing.
      float rA = (460.0F * p2 + 451.0F * a + 288.0F * b) / 1403.0F;
      float gA = (460.0F * p2 - 891.0F * a - 261.0F * b) / 1403.0F;
      float bA = (460.0F * p2 - 220.0F * a - 6300.0F * b) / 1403.0F;
      // Inverts the 400*x/(x + 27.13) compression; if |rA| exceeds 400 the denominator turns
      // negative and the clamp yields 0 instead of a NaN from pow.
      float rCBase = (float)Math.max(0.0D, 27.13D * (double)Math.abs(rA) / (400.0D - (double)Math.abs(rA)));
      // Restores the sign and undoes the pow(FL*x/100, 0.42) step of the forward path.
      float rC = Math.signum(rA) * (100.0F / viewingConditions.getLuminanceAdaptation()) * (float)Math.pow((double)rCBase, 1.0D / 0.42D);
      float gCBase = (float)Math.max(0.0D, 27.13D * (double)Math.abs(gA) / (400.0D - (double)Math.abs(gA)));
      float gC = Math.signum(gA) * (100.0F / viewingConditions.getLuminanceAdaptation()) * (float)Math.pow((double)gCBase, 1.0D / 0.42D);
      float bCBase = (float)Math.max(0.0D, 27.13D * (double)Math.abs(bA) / (400.0D - (double)Math.abs(bA)));
      float bC = Math.signum(bA) * (100.0F / viewingConditions.getLuminanceAdaptation()) * (float)Math.pow((double)bCBase, 1.0D / 0.42D);
      // Divides out the per-channel adaptation factors the forward path multiplied in.
      float rF = rC / viewingConditions.getRgbFactors()[0];
      float gF = gC / viewingConditions.getRgbFactors()[1];
      float bF = bC / viewingConditions.getRgbFactors()[2];
      // cat16InverseMatrix maps the adapted cone responses back to XYZ.
      float x = ColorConverter.cat16InverseMatrix[0][0] * rF + ColorConverter.cat16InverseMatrix[0][1] * gF + ColorConverter.cat16InverseMatrix[0][2] * bF;
      float y = ColorConverter.cat16InverseMatrix[1][0] * rF + ColorConverter.cat16InverseMatrix[1][1] * gF + ColorConverter.cat16InverseMatrix[1][2] * bF;
      float z = ColorConverter.cat16InverseMatrix[2][0] * rF + ColorConverter.cat16InverseMatrix[2][1] * gF + ColorConverter.cat16InverseMatrix[2][2] * bF;
      return n0.a_2.b(x, y, z);
   }

   public static Cam16Color fromArgb(int argb) {
      return fromArgbInViewing(argb, ViewingConditions.DEFAULT);
   }

   public static Cam16Color fromArgbInViewing(int argb, ViewingConditions viewingConditions) {
      float[] xyz = ColorConverter.argbToXyz(argb);
      float x = xyz[0];
      float y = xyz[1];
      float z = xyz[2];
      float rC = ColorConverter.cat16Matrix[0][0] * x + ColorConverter.cat16Matrix[0][1] * y + ColorConverter.cat16Matrix[0][2] * z;
      float gC = ColorConverter.cat16Matrix[1][0] * x + ColorConverter.cat16Matrix[1][1] * y + ColorConverter.cat16Matrix[1][2] * z;
      float bC = ColorConverter.cat16Matrix[2][0] * x + ColorConverter.cat16Matrix[2][1] * y + ColorConverter.cat16Matrix[2][2] * z;
      float rD = viewingConditions.getRgbFactors()[0] * rC;
      float gD = viewingConditions.getRgbFactors()[1] * gC;
      float bD = viewingConditions.getRgbFactors()[2] * bC;
      // Compression keeps each channel's sign: the magnitude goes through pow(FL*|x|/100, 0.42),
      // then 400*f/(f + 27.13), and the sign is reapplied.
      float rAF = (float)Math.pow((double)(viewingConditions.getLuminanceAdaptation() * Math.abs(rD)) / 100.0D, 0.42D);
      float gAF = (float)Math.pow((double)(viewingConditions.getLuminanceAdaptation() * Math.abs(gD)) / 100.0D, 0.42D);
      float bAF = (float)Math.pow((double)(viewingConditions.getLuminanceAdaptation() * Math.abs(bD)) / 100.0D, 0.42D);
      float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
      float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
      float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);
      // a and b are the red-green and yellow-blue opponent signals; u and p2 are weighted sums
      // used for t and for the achromatic response.
      float a = (float)(11.0D * (double)rA + -12.0D * (double)gA + (double)bA) / 11.0F;
      float b = (float)((double)(rA + gA) - 2.0D * (double)bA) / 9.0F;
      float u = (20.0F * rA + 20.0F * gA + 21.0F * bA) / 20.0F;
      float p2 = (40.0F * rA + 20.0F * gA + bA) / 20.0F;
      float atan2 = (float)Math.atan2((double)b, (double)a);
      float atanDegrees = atan2 * 180.0F / 3.1415927F;
      // Maps atan2's (-180°, 180°] into [0, 360); for example -90° becomes 270°.
      float hue = atanDegrees < 0.0F?atanDegrees + 360.0F:(atanDegrees >= 360.0F?atanDegrees - 360.0F:atanDegrees);
      float hueRadians = hue * 3.1415927F / 180.0F;
      float ac = p2 * viewingConditions.getBackgroundBrightnessInduction();
      // J rises with the achromatic response relative to white; A equal to Aw gives J = 100.
      float j = 100.0F * (float)Math.pow((double)(ac / viewingConditions.getAchromaticWhite()), (double)(viewingConditions.getSurround() * viewingConditions.getExponent()));
      float q = 4.0F / viewingConditions.getSurround() * (float)Math.sqrt((double)(j / 100.0F)) * (viewingConditions.getAchromaticWhite() + 4.0F) * viewingConditions.getLuminanceAdaptationRoot();
      float huePrime = hue < 20.14D?hue + 360.0F:hue;
      float eHue = 0.25F * (float)(Math.cos((double)huePrime * 3.141592653589793D / 180.0D + 2.0D) + 3.8D);
      float p1 = 3846.1538F * eHue * viewingConditions.getSurroundChromaticInduction() * viewingConditions.getBackgroundChromaticInduction();
      float t = p1 * (float)Math.sqrt((double)(a * a + b * b)) / (u + 0.305F);
      float alpha = (float)Math.pow((double)t, 0.9D) * (float)Math.pow(1.64D - Math.pow(0.29D, (double)viewingConditions.getBackgroundRatio()), 0.73D);
      float c = alpha * (float)Math.sqrt((double)j / 100.0D);
      float m = c * viewingConditions.getLuminanceAdaptationRoot();
      float s = 50.0F * (float)Math.sqrt((double)(alpha * viewingConditions.getSurround() / (viewingConditions.getAchromaticWhite() + 4.0F)));
      // Compresses J into J*; J = 100 gives 100 and J = 50 gives about 63.
      float jstar = 1.7F * j / (1.0F + 0.007F * j);
      // Log-compresses colorfulness M into M*, which the next lines split into a* and b* along the
      // hue angle.
      float mstar = 43.85965F * (float)Math.log((double)(1.0F + 0.0228F * m));
      float astar = mstar * (float)Math.cos((double)hueRadians);
      float bstar = mstar * (float)Math.sin((double)hueRadians);
      return new Cam16Color(hue, c, j, q, m, s, jstar, astar, bstar);
   }

   public static Cam16Color fromJch(float lightness, float chroma, float hue) {
      return fromJchInViewing(lightness, chroma, hue, ViewingConditions.DEFAULT);
   }

   /**
    * Mirrors the formulas of fromArgbInViewing for Q, M, s, J* and a*, b*, taking J, C and h as
    * given rather than deriving them from a color.
    */
   public static Cam16Color fromJchInViewing(float lightness, float chroma, float hue, ViewingConditions viewingConditions) {
      double lightnessRatio = lightness / 100.0D;
      float q = 4.0F / viewingConditions.getSurround() * (float)Math.sqrt(lightnessRatio) * (viewingConditions.getAchromaticWhite() + 4.0F) * viewingConditions.getLuminanceAdaptationRoot();
      float m = viewingConditions.getLuminanceAdaptationRoot() * chroma;
      // Uses alpha = C / sqrt(J/100), the inverse of how chroma is built from alpha in
      // fromArgbInViewing.
      float s = 50.0F * (float)Math.sqrt((double)(chroma / (float)Math.sqrt(lightnessRatio) * viewingConditions.getSurround() / (viewingConditions.getAchromaticWhite() + 4.0F)));
      float mstar = 43.85965F * (float)Math.log((double)m * 0.0228D + 1.0D);
      double hueRadians = (double)(3.1415927F * hue / 180.0F);
      float astar = mstar * (float)Math.cos(hueRadians);
      float bstar = mstar * (float)Math.sin(hueRadians);
      float jstar = 1.7F * lightness / (1.0F + 0.007F * lightness);
      return new Cam16Color(hue, chroma, lightness, q, m, s, jstar, astar, bstar);
   }

   public static int argbFromJch(float hue, float chroma, float lightness) {
      return solveToArgbInViewing(hue, chroma, lightness, ViewingConditions.DEFAULT);
   }

   // Searches for the highest chroma at the given hue and L* that maps to a color; falls back to a gray of that L*.
   public static int solveToArgbInViewing(float hue, float chroma, float lightness, ViewingConditions viewingConditions) {
      // Low chroma, or a lightness that rounds to 0 or 100 (for example 99.6), returns a gray at
      // once without searching.
      if(chroma < 1.0F || (double)Math.round(lightness) <= 0.0D || (double)Math.round(lightness) >= 100.0D) {
         return ColorConverter.lstarToArgb(lightness);
      }

      // Clamps the hue into [0, 360].
      float clampedHue = hue < 0.0F?0.0F:Math.min(360.0F, hue);
      float high = chroma;
      float low = 0.0F;
      boolean smallDiff = true;
      Cam16Color answer = null;

      // low holds the highest chroma found solvable and chroma the lowest found unsolvable; the
      // loop stops once they are within 0.4 of each other, and it always runs at least once
      // because chroma is at least 1 here.
      while(Math.abs(low - chroma) >= 0.4F) {
         Cam16Color possibleAnswer = solveForTone(clampedHue, high, lightness);
         // The first pass tries the full requested chroma and returns at once if it works.
         if(smallDiff) {
            if(possibleAnswer != null) {
               return possibleAnswer.toArgbInViewing(viewingConditions);
            }

            // For example, requested chroma 40 fails, so 20 is tried next; if 20 works low becomes
            // 20 and 30 is tried, and if 30 fails chroma becomes 30 and 25 is tried.
            high = low + (chroma - low) / 2.0F;
            smallDiff = false;
         } else {
            if(possibleAnswer == null) {
               chroma = high;
            } else {
               low = high;
               answer = possibleAnswer;
            }

            high = low + (chroma - low) / 2.0F;
         }
      }

      // No tried chroma reached the tone, so the result is a gray of that L*.
      if(answer == null) {
         return ColorConverter.lstarToArgb(lightness);
      } else {
         return answer.toArgbInViewing(viewingConditions);
      }
   }

   // Bisects the CAM16 lightness until the resulting color has the wanted L* and keeps the hue.
   public static Cam16Color solveForTone(float hue, float chroma, float tone) {
      float lowChroma = 0.0F;
      // The bracket is over J from 0 to 100, despite the names, and is halved until it is narrower
      // than 0.01.
      float highChroma = 100.0F;
      Cam16Color bestAnswer = null;
      float bestTone = 1000.0F;
      float bestHueDistance = 1000.0F;

      while(Math.abs(lowChroma - highChroma) > 0.01F) {
         float midChroma = lowChroma + (highChroma - lowChroma) / 2.0F;
         // fromJch, toArgb and fromArgb here use the default viewing conditions whatever the
         // caller uses.
         Cam16Color jchNow = fromJch(midChroma, chroma, hue);
         float toneNow = ColorConverter.argbToLstar(jchNow.toArgb());
         float toneDistance = Math.abs(tone - toneNow);
         // A candidate counts only when its L* is within 0.2 of the requested tone.
         if(toneDistance < 0.2F) {
            // Round-tripping through ARGB stores the J, C and h the displayed color actually has,
            // not the requested ones.
            Cam16Color castedJchNow = fromArgb(jchNow.toArgb());
            // Measures how far that color is from the same J and C at the requested hue; more than
            // 1 rejects it.
            float hueDistance = castedJchNow.distanceTo(fromJch(castedJchNow.getLightness(), castedJchNow.getChroma(), hue));
            if(hueDistance <= 1.0F) {
               bestAnswer = castedJchNow;
               bestTone = toneDistance;
               bestHueDistance = hueDistance;
            }
         }

         // An exact hit on both tone and hue ends the search early; otherwise the full bisection
         // runs.
         if(bestTone == 0.0F && bestHueDistance == 0.0F) {
            return bestAnswer;
         }

         // Steers the bisection on the assumption that L* grows with J.
         if(toneNow < tone) {
            lowChroma = midChroma;
         } else {
            highChroma = midChroma;
         }
      }

      // The most recently accepted candidate, or null when none met both tolerances.
      return bestAnswer;
   }
}
