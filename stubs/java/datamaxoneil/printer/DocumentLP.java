// Stand-in for the vendor's printer SDK (Datamax-O'Neil), a device SDK no registry serves.
// The stand-in printer takes each image as PNG bytes.
package datamaxoneil.printer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DocumentLP {

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public DocumentLP(String controlCharacter) {
    }

    public void writeImage(Bitmap image, int printHeadWidth) {
        image.compress(Bitmap.CompressFormat.PNG, 100, data);
    }

    public byte[] getDocumentData() {
        return data.toByteArray();
    }
}
