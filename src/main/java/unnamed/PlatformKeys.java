/*
 * Works out the handset family once, when the class loads, and sets the raw key codes that
 * mapKeyCode turns into the app's own codes. Detection first looks for "nokia" or "sonyericsson"
 * in the microedition.platform property, then probes vendor classes with Class.forName for
 * Samsung, Motorola and MMPP in that order, falling back to Nokia. Motorola and MMPP get their own
 * code sets; every other result uses one default set.
 */
package unnamed;

public final class PlatformKeys {
   /**
    * Family ids stored in platformType, which stays -1 until the static block picks one.
    */
   public static int TYPE_NOKIA = 1;
   public static int TYPE_SONYERICSSON = 2;
   public static int TYPE_MOTOROLA = 3;
   public static int TYPE_SAMSUNG = 4;
   public static int TYPE_MMPP = 5;
   public static int platformType = -1;
   public static int keyLeftSoft;
   public static int keyRightSoft;
   public static int keyFire;
   public static int keyAction4;
   public static int keyUp;
   public static int keyDown;
   public static int keyAction7;
   public static int keyAction8;

   /**
    * Checks the raw code against each key in a fixed order and returns the first match, passing
    * unknown codes through unchanged; with the default set, -6 gives 1000, -1 gives 5000 and 53
    * stays 53.
    */
   public static int mapKeyCode(int rawCode) {
      if (rawCode == keyLeftSoft) {
         return 1000;
      } else if (rawCode == keyRightSoft) {
         return 2000;
      } else if (rawCode == keyFire) {
         return 3000;
      } else if (rawCode == keyAction7) {
         return 7000;
      } else if (rawCode == keyAction8) {
         return 8000;
      } else if (rawCode == keyUp) {
         return 5000;
      } else if (rawCode == keyDown) {
         return 6000;
      } else {
         return rawCode == keyAction4 ? 4000 : rawCode;
      }
   }

   static {
      // The property may be absent, and then only the class probes decide.
      String normalizedPlatform = System.getProperty("microedition.platform");
      platformType = -1;
      if (normalizedPlatform != null) {
         // Lowercasing makes the match case-insensitive.
         normalizedPlatform = normalizedPlatform.toLowerCase();
         if (normalizedPlatform.indexOf("nokia") != -1) {
            platformType = TYPE_NOKIA;
         } else if (normalizedPlatform.indexOf("sonyericsson") != -1) {
            platformType = TYPE_SONYERICSSON;
         }
      }

      if (platformType == -1) {
         try {
            // A class found only on that family marks it; ClassNotFoundException just means the
            // probe failed.
            Class.forName("com.samsung.util.Vibration");
            platformType = TYPE_SAMSUNG;
         } catch (ClassNotFoundException exception) {
         }
      }

      if (platformType == -1) {
         try {
            // Any one of four Motorola classes is enough, and each is tried only when the one
            // before it is missing.
            Class.forName("com.motorola.multimedia.Vibrator");
            platformType = TYPE_MOTOROLA;
         } catch (ClassNotFoundException exception) {
            try {
               Class.forName("com.motorola.graphics.j3d.Effect3D");
               platformType = TYPE_MOTOROLA;
            } catch (ClassNotFoundException exception1) {
               try {
                  Class.forName("com.motorola.multimedia.Lighting");
                  platformType = TYPE_MOTOROLA;
               } catch (ClassNotFoundException exception3) {
                  try {
                     Class.forName("com.motorola.multimedia.FunLight");
                     platformType = TYPE_MOTOROLA;
                  } catch (ClassNotFoundException exception5) {
                  }
               }
            }
         }
      }

      if (platformType == -1) {
         try {
            // The same fallback chain over four MMPP classes.
            Class.forName("mmpp.media.MediaPlayer");
            platformType = TYPE_MMPP;
         } catch (ClassNotFoundException exception) {
            try {
               Class.forName("mmpp.phone.Phone");
               platformType = TYPE_MMPP;
            } catch (ClassNotFoundException exception2) {
               try {
                  Class.forName("mmpp.lang.MathFP");
                  platformType = TYPE_MMPP;
               } catch (ClassNotFoundException exception4) {
                  try {
                     Class.forName("mmpp.media.BackLight");
                     platformType = TYPE_MMPP;
                  } catch (ClassNotFoundException exception6) {
                  }
               }
            }
         }
      }

      // Only Motorola and MMPP get their own key codes; Nokia, Sony Ericsson and Samsung and the
      // no-match case all get the default set below.
      if (platformType != -1 && platformType != TYPE_NOKIA && platformType != TYPE_SONYERICSSON && platformType != TYPE_SAMSUNG) {
         if (platformType == TYPE_MOTOROLA) {
            // Motorola soft keys are -21 and -22 and fire is -20; up -1 and down -6 map to 5000
            // and 6000.
            keyLeftSoft = -21;
            keyRightSoft = -22;
            keyFire = -20;
            keyAction4 = -8;
            keyUp = -1;
            keyDown = -6;
            keyAction7 = -2;
            keyAction8 = -5;
         } else if (platformType == TYPE_MMPP) {
            keyLeftSoft = -202;
            keyRightSoft = -203;
            keyFire = -5;
            keyAction4 = -8;
            keyUp = -1;
            keyDown = -2;
            keyAction7 = -3;
            keyAction8 = -4;
         }
      } else {
         // When nothing matched, the platform is treated as Nokia.
         if (platformType == -1) {
            platformType = TYPE_NOKIA;
         }

         // Default set: soft keys -6 and -7, fire -5, up -1 and down -2.
         keyLeftSoft = -6;
         keyRightSoft = -7;
         keyFire = -5;
         keyAction4 = -8;
         keyUp = -1;
         keyDown = -2;
         keyAction7 = -3;
         keyAction8 = -4;
      }
   }
}
