// Stand-in for the vendor's printer SDK (Datamax-O'Neil), a device SDK no registry serves.
// The stand-in printer takes each image as PNG bytes.
package datamaxoneil.printer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DocumentExPCL_LP {

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public DocumentExPCL_LP(int mode) {
    }

    public void writeImage(Bitmap image, int printHeadWidth) {
        image.compress(Bitmap.CompressFormat.PNG, 100, data);
    }

    public byte[] getDocumentData() {
        return data.toByteArray();
    }
}
