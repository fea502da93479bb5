// Stand-in for the vendor's printer SDK (Datamax-O'Neil), a device SDK no registry serves.
// The stand-in printer takes each image as PNG bytes.
package datamaxoneil.printer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DocumentDPL {

    public enum ImageType {
        BMP_8Bit
    }

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void writeImage(Bitmap image, ImageType type, int x, int y, ParametersDPL parameters) {
        image.compress(Bitmap.CompressFormat.PNG, 100, data);
    }

    public byte[] getDocumentImageData() {
        return data.toByteArray();
    }
}
