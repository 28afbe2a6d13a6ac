/*
 * Applies crop, flip, rotate and resize options taken from the query part of an image URL.
 * applyParams splits the query with splitString and reads integer options. It first cuts and
 * transforms a region with Image.createImage, then resamples that result with scaleImage. Without
 * a '?' after the first character, the image is returned as given.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Image manipulation class.
 *
 */
public final class ImageTransform {


    /**
     * Scale an image using resampling.
     * This method could be made more 
     * efficient but is acceptable
     * for the moment, if the images 
     * are not too big.
     */
    private static Image scaleImage(Image original, int newWidth, int newHeight) {
        int imageWidth = original.getWidth();
        int imageHeight = original.getHeight();
        // A size of -1 is derived from the other size to keep proportions: a 100x50 image asked
        // for width 40 gets height 40*50/100 = 20.
        if (newHeight == -1) {
            // assume that we should keep aspect ratio
            newHeight = (newWidth * imageHeight) / imageWidth;
        } else if (newWidth == -1) {
            newWidth = (newHeight * imageWidth) / imageHeight;
        }
        int[] rgb = new int[newWidth * newHeight];
        int[] inrgb = new int[imageWidth * imageHeight];
        // Reads the whole source as ARGB ints, so the alpha kept here can be honoured when the
        // result is built.
        original.getRGB(inrgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        for (int y = 0; y < newHeight; y++) {
            // Nearest-neighbour sampling: each target row and column maps to the source one at the
            // same proportion, so target row 10 of 20 from a 50-row source reads row 10*50/20 =
            // 25.
            int original_offset = (y * imageHeight / newHeight) * imageWidth;
            int new_offset = y * newWidth;
            for (int x = 0; x < newWidth; x++) {
                rgb[x + new_offset] = inrgb[(x * imageWidth / newWidth) + original_offset];
            }
        }
        // use original transparency information
        return Image.createRGBImage(rgb, newWidth, newHeight, true);
    }

    /**
     * Split a string to parts.
     *
     * @param str String to be divided
     * @param sep Separator string
     */
    private static String[] splitString(String str, String sep) {
        // Every separator ends one part, so empty parts are kept and the last part is whatever
        // follows the final separator: "a&&b" gives a, empty, b, and an empty string gives one
        // empty part.
        Vector vec = new Vector();
        int sepLength = sep.length();
        int startIndex = 0;
        int endIndex = str.indexOf(sep);
        while (endIndex >= 0) {
            vec.addElement(str.substring(startIndex, endIndex));
            startIndex = endIndex + sepLength;
            endIndex = str.indexOf(sep, startIndex);
        }
        vec.addElement(str.substring(startIndex, str.length()));
        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    public static Image applyParams(Image image, String url) {
        Image newImage = image;
        int questIndex = url.indexOf('?');
        // Requiring an index above zero excludes a '?' at the very start, so such a URL is left
        // untransformed.
        if (questIndex > 0) {
            // need to transform
            String params = url.substring(questIndex + 1);

            // default values
            int optWidth = -1;
            int optHeight = -1;
            int crX = 0;
            int crY = 0;
            // The crop region defaults to the whole image, so a flip or rotate alone keeps every
            // pixel.
            int crW = image.getWidth();
            int crH = image.getHeight();
            boolean cropping = false;
            boolean scaling = false;
            int flags = 0;

            // separate parameters
            String[] pars = splitString(params, "&");
            for (int i = 0; i < pars.length; i++) {
                int separatorIndex = pars[i].indexOf('=');
                // Parts without '=', or with it first, are skipped, as are values that are not
                // integers and unknown keywords.
                if (separatorIndex > 0) {
                    String keyword = pars[i].substring(0, separatorIndex);
                    int value = -1;
                    try {
                        value = Integer.parseInt(pars[i].substring(separatorIndex + 1));
                    } catch (Exception e) {
                        // ignore bad numbers
                        continue;
                    }
                    // check value
                    if ("w".equals(keyword)) {
                        optWidth = value;
                        scaling = true;
                    } else if ("h".equals(keyword)) {
                        optHeight = value;
                        scaling = true;
                    } else if ("cx".equals(keyword)) {
                        crX = value;
                        cropping = true;
                    } else if ("cy".equals(keyword)) {
                        crY = value;
                        cropping = true;
                    } else if ("cw".equals(keyword)) {
                        crW = value;
                        cropping = true;
                    } else if ("ch".equals(keyword)) {
                        crH = value;
                        cropping = true;
                    } else if ("rotate".equals(keyword)) {
                        // Each of rotate, flipx and flipy owns one bit of the transform argument.
                        // Clearing the bit before setting it lets the last occurrence win, and a
                        // value of 0 turns it off. These options set cropping so that createImage
                        // applies the transform.
                        flags &= 0xFFFFFFFB;
                        flags |= (value != 0 ? 4 : 0);
                        cropping = true;
                    } else if ("flipx".equals(keyword)) {
                        flags &= 0xFFFFFFFD;
                        flags |= (value != 0 ? 2 : 0);
                        cropping = true;
                    } else if ("flipy".equals(keyword)) {
                        flags &= 0xFFFFFFFE;
                        flags |= (value != 0 ? 1 : 0);
                        cropping = true;
                    } else if ("priority".equals(keyword)) {
                        // priority is not supported
                    }
                }
            }
            // check if we should transform
            if (cropping) {
                newImage = Image.createImage(image, crX, crY, crW, crH, flags);
            }
            // Scaling runs after cropping, so w and h size the cut region; giving only one of them
            // keeps its proportions.
            if (scaling) {
                newImage = scaleImage(newImage, optWidth, optHeight);
            }
        }
        return newImage;
    }
}
