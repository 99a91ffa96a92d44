/*
 * Stand-in for ZBar's ImageScanner (net.sourceforge.zbar), which no registry serves. The decoding
 * is handed to ZXing (com.google.zxing:core): the frame's luminance plane goes through
 * PlanarYUVLuminanceSource, HybridBinarizer and MultiFormatReader, which, like ZBar by default,
 * tries every symbology. A frame without a code gives no symbols.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
	private SymbolSet results = new SymbolSet();

	/**
	 * ZBar's scan density (every n-th line) only speeds its own scan up; ZXing reads the whole
	 * frame, so the settings are accepted and not needed.
	 */
	public void setConfig(int symbology, int config, int value) {
	}

	/**
	 * Returns the number of codes found; getResults() then holds them.
	 */
	public int scanImage(Image image) {
		results = new SymbolSet();
		int width = image.getWidth();
		int height = image.getHeight();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), width, height, 0, 0, width, height, false);
		try {
			results.add(new Symbol(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
		} catch (NotFoundException ex) {
			// no code in this frame
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
