/*
 * Copies camera image planes into byte arrays, each wrapped in a map of bytes, rowStride and
 * pixelStride. imagePlanes keeps every plane as it is stored, while nv21Planes packs the three
 * planes into one tight NV21 array through copy.
 */
package camera.convert;

import android.media.Image;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ImageConverter {
    public final int format;

    public ImageConverter(final int format) {
        this.format = format;
    }

    public static List<Map<String, Object>> imagePlanes(final Image image) {
        final List<Map<String, Object>> planes = new ArrayList<>();
        for (final Image.Plane plane : image.getPlanes()) {
            final byte[] bytes = new byte[plane.getBuffer().remaining()];
            // The relative get advances each buffer's position.
            plane.getBuffer().get(bytes);
            planes.add(Map.of("bytes", bytes, "rowStride", plane.getRowStride(),
                    "pixelStride", plane.getPixelStride()));
        }
        return planes;
    }

    public final List<Map<String, Object>> nv21Planes(final Image image) {
        final Image.Plane[] planes = image.getPlanes();
        final int width = image.getWidth();
        final int height = image.getHeight();
        // Luma area plus two bytes per half-size chroma sample, so a 2x2 frame gives 4 + 2 = 6.
        final byte[] bytes = new byte[width * height + height / 2 * (width / 2) * 2];
        copy(planes[0], height, width, bytes, 0, 1);
        // Plane 2 fills the even offsets and plane 1 the odd ones, so V comes before U.
        copy(planes[2], height / 2, width / 2, bytes, width * height, 2);
        copy(planes[1], height / 2, width / 2, bytes, width * height + 1, 2);
        return List.of(Map.of("bytes", bytes, "rowStride", width, "pixelStride", 1));
    }

    /**
     * Reads at absolute index row*rowStride + col*pixelStride, so buffer positions stay as they
     * were.
     */
    private static void copy(final Image.Plane plane, final int rows, final int cols,
            final byte[] bytes, final int start, final int step) {
        for (int i = 0; i < rows * cols; i++) {
            bytes[start + i * step] = plane.getBuffer().get(i / cols * plane.getRowStride() + i % cols * plane.getPixelStride());
        }
    }
}
