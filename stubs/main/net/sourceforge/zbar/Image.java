/*
 * Stand-in for ZBar's Image (net.sourceforge.zbar), which no registry serves: a camera frame of the
 * given size whose first width*height bytes are its 8-bit luminance ("Y800", the Y plane of NV21).
 */
package net.sourceforge.zbar;

public class Image {
	private final int width;
	private final int height;
	private byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	byte[] getData() {
		return data;
	}
}
