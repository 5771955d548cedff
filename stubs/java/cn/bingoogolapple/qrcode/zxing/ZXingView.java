// Stand-in for BGAQRCode's ZXingView (cn.bingoogolapple.qrcode, served by no registry): decodes
// pictures with zxing core (served): BitmapFactory, RGBLuminanceSource, HybridBinarizer,
// MultiFormatReader. The camera preview is the plain stand-in of QRCodeView.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** ONLY_QR_CODE decodes QR codes alone; customHints, when given, are added to the decoder's hints. */
    public void setType(BarcodeType type, Map<DecodeHintType, Object> customHints) {
        if (type == BarcodeType.ONLY_QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        } else {
            hints.remove(DecodeHintType.POSSIBLE_FORMATS);
        }
        if (customHints != null) {
            hints.putAll(customHints);
        }
    }

    @Override
    public void decodeQRCode(String picturePath) {
        // Decoding runs on the calling thread, and the delegate hears before this returns, unlike
        // the library, which decodes in a background task and answers on the main thread.
        String result = decode(picturePath);
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    private String decode(String picturePath) {
        if (picturePath == null) {
            return null;
        }
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(picturePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
