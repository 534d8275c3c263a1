package de.evtevio.scanner;

/**
 * Android resource identifiers.
 */
public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }


        public static final int allow_frontcamera = 0x7f04002f;
        public static final int decode_interval = 0x7f040106;
        public static final int reticle_color = 0x7f040253;
        public static final int reticle_fraction = 0x7f040254;
        public static final int use_flash = 0x7f040333;
    }

    public static final class id {
        private id() {
        }
        public static final int camera_preview = 0x7f0a0221;
        public static final int reticle = 0x7f0a0a66;
    }

    public static final class layout {
        private layout() {
        }
        public static final int scanner = 0x7f0d00fe;
    }

    public static final class string {
        private string() {
        }
        public static final int app_name = 0x7f110030;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] ScannerView = {
                0x7f04002f, 0x7f040106, 0x7f040253, 0x7f040254,
                0x7f040333
        };

        public static final int ScannerView_allow_frontcamera = 0;
        public static final int ScannerView_decode_interval = 1;
        public static final int ScannerView_reticle_color = 2;
        public static final int ScannerView_reticle_fraction = 3;
        public static final int ScannerView_use_flash = 4;
    }
}
