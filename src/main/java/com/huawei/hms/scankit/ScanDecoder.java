/*
 * Reads barcodes from one luminance frame: detectCandidates runs a native detector and maps
 * candidate boxes back to source coordinates, setLastBitmap stores the chosen candidate's bitmap,
 * and the decode methods then try that bitmap or the whole frame. Each decode method escalates
 * through rescaled copies, then hybrid, global-histogram and native adaptive binarization, then
 * perspective-corrected crops, and maps found points back to frame coordinates. Passes are chosen
 * and marked through static ScanConfig flags, which nested calls read. When a code is located but
 * its text is not read, or hasValidBarcode accepts a candidate, a ratio measured from its points
 * is stored in ratioFirst, ratioLast or ratioSecond and scaleCorrected is set.
 */
package com.huawei.hms.scankit;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.DecodeContext;
import com.huawei.hms.scankit.aiscan.common.DecodeHintType;
import com.huawei.hms.scankit.aiscan.common.DecodeResult;
import com.huawei.hms.scankit.aiscan.common.LuminanceSource;
import com.huawei.hms.scankit.aiscan.common.MultiDecoder;
import com.huawei.hms.scankit.aiscan.common.NotFoundException;
import com.huawei.hms.scankit.aiscan.common.PerspectiveUtils;
import com.huawei.hms.scankit.aiscan.common.PlanarYuvSource;
import com.huawei.hms.scankit.aiscan.common.ResultPoint;
import com.huawei.hms.scankit.aiscan.common.SourceUtils;
import com.huawei.hms.scankit.p.BarcodeCandidate;
import com.huawei.hms.scankit.p.BarcodeDetector;
import com.huawei.hms.scankit.p.BinaryBitmap;
import com.huawei.hms.scankit.p.BitMatrix;
import com.huawei.hms.scankit.p.GlobalHistogramBinarizer;
import com.huawei.hms.scankit.p.HybridBinarizer;
import com.huawei.hms.scankit.p.ScanConfig;
import com.huawei.hms.scankit.p.ScanTuner;
import com.huawei.hms.scankit.util.LoadOpencvJNIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanDecoder {
    /**
     * Shift in pixels from the bitmap handed to the detector back to source coordinates.
     * cropToAspect and cropCenter make it positive, padding in detectCandidates makes it negative,
     * and adjustPoints(List) passes it to mapToOriginal.
     */
    private int offsetX;

    /**
     * Vertical counterpart of offsetX, set and read the same way.
     */
    private int offsetY;

    private LuminanceSource source;

    /**
     * Shared by every MultiDecoder call here and supplying the scaleDown, scaleTall, scaleWide,
     * scaleCenter and scaleUniform helpers; decodeFrame resets it before its whole-frame retry.
     */
    public DecodeContext decodeContext;

    /**
     * Bitmap of the candidate stored by setLastBitmap; null until then, so candidate-based methods
     * either check it or fall back to the full-frame bitmaps.
     */
    private BinaryBitmap lastBitmap;

    /**
     * Becomes true once a path stores a ratio that differs from 1; only the constructor sets it
     * false, so it stays true for the rest of this decoder's life.
     */
    private boolean scaleCorrected;

    /**
     * Ratio measured by decodeWithPoint or decodeAll when a code's points were found but its text
     * was not.
     */
    private float ratioFirst;

    /**
     * Ratio measured by hasValidBarcode from an accepted candidate box.
     */
    private float ratioSecond;

    /**
     * Ratio measured by decodeSingle from a points-only result.
     */
    private float ratioLast;

    /**
     * Elongation threshold for decodeAll's photo-mode scaling: a frame whose longer side exceeds
     * the shorter side times this value is scaled by its shorter side instead.
     */
    private float targetAspect;

    /**
     * Hybrid and global binarized views of the full source, built once in the constructor and
     * reused by most decode paths.
     */
    private BinaryBitmap hybridBitmap;

    private BinaryBitmap globalBitmap;

    /**
     * Both binarized views are built eagerly over the same source, so each decode method can use
     * them without setup; the ratios start at 0 and carry meaning only after scaleCorrected turns
     * true.
     */
    ScanDecoder(LuminanceSource source) {
        this.scaleCorrected = false;
        this.ratioFirst = 0.0F;
        this.ratioSecond = 0.0F;
        this.ratioLast = 0.0F;
        this.targetAspect = 1.778F;
        this.offsetX = 0;
        this.offsetY = 0;
        this.source = source;
        HybridBinarizer hybridBinarizer = new HybridBinarizer(this.source);
        this.hybridBitmap = new BinaryBitmap(hybridBinarizer);
        GlobalHistogramBinarizer globalBinarizer = new GlobalHistogramBinarizer(this.source);
        this.globalBitmap = new BinaryBitmap(globalBinarizer);
        this.decodeContext = new DecodeContext();
    }

    /**
     * Returns a marker result for the first candidate whose center lies strictly inside the middle
     * third of the source on both axes, or null if none does. Outside fastScan, candidates with
     * confidence 0.4 or less are skipped. For a 1080x1920 source the center must satisfy 360 < x <
     * 720 and 640 < y < 1280. The result carries score 1.0, a brightness value and the candidate,
     * but no text.
     */
    static DecodeResult findCentralResult(List<BarcodeCandidate> candidates, ScanDecoder decoder) {
        for (BarcodeCandidate candidate : candidates) {
            if (!ScanConfig.fastScan && !(candidate.getConfidence() > 0.4D)) {
                continue;
            }

            int centerX = (int) candidate.getCenterX();
            int centerY = (int) candidate.getCenterY();
            boolean isCentral = centerX > decoder.source.getWidth() / 3 && centerX < decoder.source.getWidth() * 2 / 3 && centerY > decoder.source.getHeight() / 3 && centerY < decoder.source.getHeight() * 2 / 3;
            if (isCentral) {
                // Brightness is measured on lastBitmap, not on the source; measureBrightness gives
                // 1.0 when it gets no pixels.
                float ratio = decoder.measureBrightness(decoder.lastBitmap);
                DecodeResult result = new DecodeResult(1.0F);
                result.setRatio(ratio);
                result.setCandidate(candidate);
                return result;
            }
        }

        return null;
    }

    /**
     * One MultiDecoder call given both full-frame bitmaps plus, when a candidate exists,
     * lastBitmap and the candidate; a NotFoundException leaves the result null. Outside photo
     * mode, a result with at least three points but no text means the code was located but not
     * read: its points feed measureRatioAlt and, when the ratio differs from 1 by more than 0.001,
     * it becomes ratioLast and scaleCorrected is set.
     */
    public DecodeResult decodeSingle(List<BarcodeFormat> formats, BarcodeCandidate candidate) {
        MultiDecoder decoder = new MultiDecoder();
        HashMap map = new HashMap();
        map.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        DecodeResult result = null;

        try {
            if (candidate != null) {
                result = decoder.decode(this.hybridBitmap, this.globalBitmap, this.lastBitmap, map, this.decodeContext, candidate);
            } else {
                result = decoder.decode(this.hybridBitmap, this.globalBitmap, (BinaryBitmap) null, map, this.decodeContext, (BarcodeCandidate) null);
            }
            if (!ScanConfig.photoMode && result != null && result.getText() == null && result.getPoints() != null && result.getPoints().length >= 3) {
                float ratio = PointGeometry.measureRatioAlt(this.source.getWidth(), this.source.getHeight(), result.getPoints());
                if (Math.abs(1.0F - ratio) > 0.001) {
                    this.ratioLast = ratio;
                    this.scaleCorrected = true;
                }
            }
        } catch (NotFoundException ignored) {
        }
        return result;
    }

    /**
     * Without a candidate, decodes a possibly downscaled full frame, hybrid first and global
     * second. With a candidate, decodes a scaled copy of lastBitmap, then a wide-scaled copy, then
     * in photo mode a straightened copy, and maps the points back through the candidate.
     * NotFoundException never leaves this method; it ends in null or the last result obtained.
     */
    public DecodeResult decodeWithFallback(List<BarcodeFormat> formats, BarcodeCandidate candidate) {
        MultiDecoder decoder = new MultiDecoder();
        HashMap map = new HashMap();
        map.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        float scaleFactor = 1.0F;
        DecodeResult result = null;

        try {
            if (candidate == null) {
                int minDimension = Math.min(this.hybridBitmap.getWidth(), this.hybridBitmap.getHeight());
                // Downscaling needs the shorter side above 1080 and a factor of at least 1.25: a
                // 1440 side gives 1.333 and is used, a 1200 side gives 1.111 and the factor stays
                // 1.0.
                if (minDimension > 1080) {
                    float sf = (float) minDimension / 1080.0F;
                    if (!((double) sf < 1.25D)) {
                        scaleFactor = sf;
                    }
                }

                try {
                    // scaleResultPoints multiplies the found points by the same factor so they
                    // land in full-frame coordinates; if the global attempt also fails, the outer
                    // catch makes the method return null.
                    return scaleResultPoints(decoder.decode(this.decodeContext.scaleDown(this.hybridBitmap, scaleFactor), map), scaleFactor, 0, 0);
                } catch (NotFoundException e) {
                    return scaleResultPoints(decoder.decode(this.decodeContext.scaleDownAlt(this.globalBitmap, scaleFactor), map), scaleFactor, 0, 0);
                }
            }

            float candidateScale;
            // With no lastBitmap the full hybrid bitmap is decoded at scale 1; its
            // NotFoundException reaches the outer catch.
            if (this.lastBitmap == null) {
                result = decoder.decode(this.hybridBitmap, map);
                candidateScale = 1.0F;
            } else {
                int minDimension = Math.min(this.lastBitmap.getWidth(), this.lastBitmap.getHeight());
                // Factor from the shorter side over 800, dropped to 1.0 below 1.25: a 1200 side
                // gives 1.5, a 900 side gives 1.125 and so 1.0.
                candidateScale = (float) minDimension / 800.0F;
                if ((double) candidateScale < 1.25D) {
                    candidateScale = 1.0F;
                }

                try {
                    BinaryBitmap scaledBitmap = this.decodeContext.scaleTall(this.lastBitmap, candidateScale);

                    try {
                        result = decoder.decode(scaledBitmap, map);
                    } catch (NotFoundException e) {
                        try {
                            // The wide retry runs only with retryEnabled; its failure is swallowed
                            // so the straightening step below still runs.
                            if (ScanConfig.retryEnabled) {
                                BinaryBitmap wideBitmap = this.decodeContext.scaleWide(this.lastBitmap, candidateScale);
                                result = decoder.decode(wideBitmap, map);
                            }
                        } catch (NotFoundException ignored) {
                        }

                        // Nearly axis-aligned codes are straightened and decoded once more
                        float angle = (candidate.getAngle() + 180.0F) % 90.0F;
                        // angle is the candidate angle folded into [0, 90) for angles above -180.
                        // Within 3 degrees of either end the image is rotated by twice the
                        // deviation, so 2 gives -4 degrees and 88 gives +4 degrees. This needs
                        // photo mode and confidence above 0.8; a failure here goes to the outer
                        // catch with the wide result, if any.
                        if (ScanConfig.photoMode && candidate.getConfidence() > 0.8D && (angle < 3.0F || angle > 87.0F)) {
                            LuminanceSource scaledSource = scaledBitmap.getBinarizer().getLuminanceSource();
                            float rotation = 0.0F;
                            if (angle < 3.0F) {
                                rotation = angle * -2.0F;
                            } else if (angle > 87.0F) {
                                rotation = (90.0F - angle) * 2.0F;
                            }

                            // imageRotate receives height before width for both size pairs; its
                            // output is then read as a width x height source and binarized with a
                            // global histogram.
                            byte[] rotated = LoadOpencvJNIUtil.imageRotate(scaledSource.getMatrix(), scaledSource.getHeight(), scaledSource.getWidth(), scaledSource.getHeight(), scaledSource.getWidth(), rotation, 1.0D);
                            PlanarYuvSource rotatedSource = new PlanarYuvSource(rotated, scaledSource.getWidth(), scaledSource.getHeight(), 0, 0, scaledSource.getWidth(), scaledSource.getHeight(), false);
                            BinaryBitmap rotatedBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(rotatedSource));
                            result = decoder.decode(rotatedBitmap, map);
                        }
                    }
                } catch (NotFoundException e) {
                    // Points were not mapped back to the frame, so scale them here
                    return scaleResultPoints(result, candidateScale, 0, 0);
                }
            }

            // A decoded candidate result has its points mapped back by candidateScale and the
            // candidate's position; scaleFactor is still 1.0 on this path, so the final
            // scaleResultPoints returns the result unchanged.
            if (result != null) {
                BarcodeDetector.adjustPoints(result.getPoints(), candidateScale, candidate);
            }
        } catch (NotFoundException ignored) {
        }

        return scaleResultPoints(result, scaleFactor, 0, 0);
    }

    /**
     * Runs up to four escalating passes, each guarded by its enable flag and marked by a static
     * ScanConfig flag set just before the call and cleared right after, so downstream code can
     * tell which pass is running. With a candidate: decodeWithPoint, then decodeCropped as
     * rotatedPass, decodeWithPoint as secondPass, and decodeWithPoint as thirdPass, which inverts
     * luminance. Without one: decodeAll, then again as rotatedPass, then as secondPass.
     */
    public DecodeResult decodeMultiStep(List<BarcodeFormat> formats, BarcodeCandidate candidate) {
        Map<DecodeHintType, Object> map = new HashMap<>();
        map.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        DecodeResult result;

        if (candidate != null) {
            result = this.decodeWithPoint(map, candidate);
            // The cropped and second passes run only after a points-only result; each pass
            // replaces result, so a pass returning null discards earlier points.
            if (result != null && result.getText() == null && ScanConfig.croppedPassEnabled) {
                ScanConfig.rotatedPass = true;
                result = this.decodeCropped(formats, candidate);
                ScanConfig.rotatedPass = false;
            }
            if (result != null && result.getText() == null && ScanConfig.retryEnabled) {
                ScanConfig.secondPass = true;
                result = this.decodeWithPoint(map, candidate);
                ScanConfig.secondPass = false;
            }
            // Unlike the passes above, the third one also runs when result is null.
            if ((result == null || result.getText() == null) && ScanConfig.extraPassEnabled) {
                ScanConfig.thirdPass = true;
                result = this.decodeWithPoint(map, candidate);
                ScanConfig.thirdPass = false;
            }
        } else {
            result = this.decodeAll(map);
            if (result != null && result.getText() == null && ScanConfig.retryEnabled) {
                ScanConfig.rotatedPass = true;
                result = this.decodeAll(map);
                ScanConfig.rotatedPass = false;
            }
            if (result != null && result.getText() == null && ScanConfig.extraPassEnabled) {
                ScanConfig.secondPass = true;
                result = this.decodeAll(map);
                ScanConfig.secondPass = false;
            }
        }

        return result;
    }

    /**
     * Builds one bitmap from the candidate's luminance or the full source, optionally downscaled
     * and adaptively binarized, decodes it and hands any miss to decodeBinarized. A null luminance
     * returns null; a NotFoundException thrown by decodeBinarized leaves whatever the first decode
     * returned.
     */
    public DecodeResult decodeWithRetry(List<BarcodeFormat> formats, BarcodeCandidate candidate) {
        HashMap map = new HashMap();
        map.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        DecodeResult result = null;

        try {
            LuminanceSource luminance;
            if (candidate != null) {
                luminance = this.lastBitmap.getBinarizer().getLuminanceSource();
            } else {
                luminance = this.source;
            }

            float scaleFactor = 1.0F;
            // The factor comes from hybridBitmap's longer side over 800 even when luminance comes
            // from lastBitmap: a 1920 side gives 2.4.
            if (ScanConfig.advancedEnabled && (this.hybridBitmap.getWidth() > 800 || this.hybridBitmap.getHeight() > 800)) {
                int maxDimension = this.hybridBitmap.getWidth() > this.hybridBitmap.getHeight() ? this.hybridBitmap.getWidth() : this.hybridBitmap.getHeight();
                scaleFactor = (float) maxDimension / 800.0F;
                BinaryBitmap fullBitmap = new BinaryBitmap(new HybridBinarizer(luminance));
                luminance = this.decodeContext.scaleTall(fullBitmap, scaleFactor).getBinarizer().getLuminanceSource();
            }

            if (luminance == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            BinaryBitmap bitmap;
            // The adaptive matrix replaces the hybrid binarizer's output on this bitmap; in
            // fastScan mode the plain hybrid output is used.
            if (ScanConfig.advancedEnabled && !ScanConfig.fastScan) {
                BitMatrix blackMatrix = binarizeAdaptive(luminance.getMatrix(), luminance.getWidth(), luminance.getHeight());
                bitmap = new BinaryBitmap(new HybridBinarizer(luminance));
                bitmap.setBlackMatrix(blackMatrix);
            } else {
                bitmap = new BinaryBitmap(new HybridBinarizer(luminance));
            }

            MultiDecoder decoder = new MultiDecoder();
            try {
                result = decoder.decode(bitmap, map);
                // A points-only result counts as a miss here, so decodeBinarized gets its chance.
                if (result == null || result.getText() == null) {
                    throw NotFoundException.getNotFoundInstance();
                }

                BarcodeDetector.adjustPoints(result.getPoints(), scaleFactor, candidate);
            } catch (NotFoundException e) {
                result = this.decodeBinarized(decoder, luminance, bitmap, map, scaleFactor, candidate);
            }

        } catch (NotFoundException ignored) {
        }
        return result;
    }

    /**
     * Decodes one bitmap capped near 500 pixels on its longer side: the full hybrid frame via
     * scaleCenter without a candidate, or lastBitmap via scaleWide with one. Scaling needs
     * advancedEnabled; otherwise the bitmap is used as is. A points-only result is returned with
     * unmapped points, a decoded one is mapped back through the factor and candidate, and a miss
     * returns null.
     */
    public DecodeResult decodeCropped(List<BarcodeFormat> formats, BarcodeCandidate candidate) {
        MultiDecoder decoder = new MultiDecoder();
        HashMap map = new HashMap();
        map.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        float scaleFactor = 1.0F;

        BinaryBitmap bitmap;
        if (candidate == null) {
            if (!ScanConfig.advancedEnabled || this.hybridBitmap.getWidth() <= 500 && this.hybridBitmap.getHeight() <= 500) {
                bitmap = this.hybridBitmap;
            } else {
                int maxDimension = this.hybridBitmap.getWidth() > this.hybridBitmap.getHeight() ? this.hybridBitmap.getWidth() : this.hybridBitmap.getHeight();
                // A 1280x720 frame gives 1280 / 500 = 2.56.
                scaleFactor = (float) maxDimension / 500.0F;
                bitmap = this.decodeContext.scaleCenter(this.hybridBitmap, scaleFactor);
            }
        } else if (ScanConfig.advancedEnabled && this.lastBitmap != null && (this.lastBitmap.getWidth() > 500 || this.lastBitmap.getHeight() > 500)) {
            int maxDimension = this.lastBitmap.getWidth() > this.lastBitmap.getHeight() ? this.lastBitmap.getWidth() : this.lastBitmap.getHeight();
            scaleFactor = (float) maxDimension / 500.0F;
            bitmap = this.decodeContext.scaleWide(this.lastBitmap, scaleFactor);
        } else {
            bitmap = this.lastBitmap;
        }

        DecodeResult result = null;

        try {
            result = decoder.decode(bitmap, map);
            if (result == null || result.getText() == null) {
                return result;
            }

            BarcodeDetector.adjustPoints(result.getPoints(), scaleFactor, candidate);
        } catch (NotFoundException ignored) {
        }

        return result;
    }

    /**
     * Keeps the central 75% on each axis and adds half the trimmed margin to the offsets; +=
     * matters because it runs on the output of cropToAspect, whose offset must be kept. A 1000x800
     * bitmap becomes 750x600 at (125, 100).
     */
    private BinaryBitmap cropCenter(BinaryBitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int croppedWidth = (int) ((double) width * 0.75D);
        int croppedHeight = (int) ((double) height * 0.75D);
        this.offsetX += (width - croppedWidth) / 2;
        this.offsetY += (height - croppedHeight) / 2;
        return bitmap.crop((width - croppedWidth) / 2, (height - croppedHeight) / 2, croppedWidth, croppedHeight);
    }

    /**
     * Builds a text-less result for the whole frame: brightness of hybridBitmap as its alternate
     * ratio and a candidate built from the frame width, passed twice, with the remaining values
     * zero.
     */
    static DecodeResult createCenterResult(ScanDecoder decoder) {
        float ratio = decoder.measureBrightness(decoder.hybridBitmap);
        DecodeResult result = new DecodeResult(1.0F);
        result.setAltRatio(ratio);
        BarcodeCandidate candidate = new BarcodeCandidate(false, 0.0F, 0.0F, (float) decoder.hybridBitmap.getWidth(), (float) decoder.hybridBitmap.getWidth(), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        result.setAltCandidate(candidate);
        return result;
    }

    /**
     * Maps each candidate into source coordinates with the current offsets, then calls swapAxes on
     * one covering over 90% of the source area while lying within 5 degrees of a multiple of 90.
     * For angle 93: 93 % 90 = 3 and the deviation is min(3, 87) = 3.
     */
    private void adjustPoints(List<BarcodeCandidate> candidates) {
        for (BarcodeCandidate candidate : candidates) {
            candidate.mapToOriginal(this.source.getWidth(), this.source.getHeight(), this.offsetX, this.offsetY);
            float angleDeviation = Math.min(Math.abs(candidate.getAngle() % 90.0F), 90.0F - Math.abs(candidate.getAngle() % 90.0F));
            if (candidate.getHeight() * candidate.getWidth() > 0.9F * (float) this.source.getHeight() * (float) this.source.getWidth() && angleDeviation < 5.0F) {
                candidate.swapAxes(this.source.getWidth(), this.source.getHeight());
            }
        }

    }

    /**
     * Decodes lastBitmap, downscaled by its longer side over 500 when advancedEnabled, and
     * inverted during thirdPass. A points-only result is kept as a QR_CODE placeholder and retried
     * through a perspective-corrected crop. A decoded result is mapped back and returned;
     * otherwise decodeFallback runs with the placeholder. Returns null without a lastBitmap. Sets
     * ScanConfig.decodingActive and does not clear it.
     */
    public DecodeResult decodeWithPoint(Map<DecodeHintType, Object> hints, BarcodeCandidate candidate) {
        MultiDecoder decoder = new MultiDecoder();
        DecodeResult placeholder = null;

        if (this.lastBitmap == null) {
            return null;
        }
        ScanConfig.decodingActive = true;

        float scaleFactor = 1.0F;
        BinaryBitmap bitmap;
        int maxDimension;
        if (this.lastBitmap.getWidth() > this.lastBitmap.getHeight()) {
            maxDimension = this.lastBitmap.getWidth();
        } else {
            maxDimension = this.lastBitmap.getHeight();
        }

        // A 1000-pixel side gives factor 2.0; a side of 500 or less keeps lastBitmap at full size.
        if (ScanConfig.advancedEnabled && maxDimension > 500) {
            scaleFactor = (float) maxDimension / 500.0F;
            if (scaleFactor < 1.0F) {
                scaleFactor = 1.0F;
            }
            bitmap = this.decodeContext.scaleWide(this.lastBitmap, scaleFactor);
        } else {
            bitmap = this.lastBitmap;
        }
        DecodeResult result = null;
        try {
            if (ScanConfig.thirdPass) {
                LuminanceSource inverted = SourceUtils.invert(bitmap.getBinarizer().getLuminanceSource());
                bitmap = new BinaryBitmap(new HybridBinarizer(inverted));
            }

            result = decoder.decode(bitmap, hints);
            // At least three points are needed for the perspective crop; the six-element array is
            // the transform handed to extract and mapPoints.
            if (result != null && result.getText() == null && result.getPoints() != null && result.getPoints().length >= 3) {
                placeholder = new DecodeResult(null, null, result.getPoints(), BarcodeFormat.QR_CODE);
                result = this.decodeRotatedImage(bitmap, hints, result, new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D});
            }

            if (result == null || result.getText() == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            BarcodeDetector.adjustPoints(result.getPoints(), scaleFactor, candidate);

            return result;
        } catch (NotFoundException ignored) {
        }

        // Reached on any miss; if the perspective retry threw, result still holds the undecoded
        // first result when passed on.
        DecodeResult fallback = this.decodeFallback(bitmap, result, placeholder, decoder, hints, scaleFactor, candidate);
        if (fallback != null && fallback.getText() != null) {
            return fallback;
        } else {
            // Outside photo mode a points-only fallback is mapped back and measured with
            // measureRatio, not the Alt variant used elsewhere; a ratio more than 0.001 away from
            // 1 becomes ratioFirst.
            if (!ScanConfig.photoMode && fallback != null && fallback.getPoints() != null && fallback.getPoints().length >= 3) {
                BarcodeDetector.adjustPoints(fallback.getPoints(), scaleFactor, candidate);
                float ratio = PointGeometry.measureRatio(this.source.getWidth(), this.source.getHeight(), fallback.getPoints());
                if (Math.abs(1.0F - ratio) > 0.001) {
                    this.ratioFirst = ratio;
                    this.scaleCorrected = true;
                }
            }

            return fallback;
        }
    }

    public float getRatioFirst() {
        return this.ratioFirst;
    }

    public float getRatioSecond() {
        return this.ratioSecond;
    }

    /**
     * Centers a crop that trims the longer side to 1.2 times the shorter and records the trimmed
     * margin in that axis's offset; nearer-square bitmaps come back unchanged. For 1080x1920, 1920
     * / 1080 = 1.78 > 1.2, so height becomes 1296 and offsetY = (1920 - 1296) / 2 = 312. Only one
     * offset is assigned, so the caller must zero the other first, as detectCandidates does.
     */
    private BinaryBitmap cropToAspect(BinaryBitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width < height) {
            if ((float) height / (float) width > 1.2D) {
                int croppedHeight = (int) ((double) width * 1.2D);
                this.offsetY = (height - croppedHeight) / 2;
                return bitmap.crop(0, this.offsetY, width, croppedHeight);
            }
        } else if ((float) width / (float) height > 1.2D) {
            int croppedWidth = (int) ((double) height * 1.2D);
            this.offsetX = (width - croppedWidth) / 2;
            return bitmap.crop(this.offsetX, 0, croppedWidth, height);
        }

        return bitmap;
    }

    public float getRatioLast() {
        return this.ratioLast;
    }

    /**
     * Two extra tries on the same bitmap. First, with advancedEnabled, its black matrix is
     * replaced by the native adaptive output and decoded, with a perspective retry on a
     * points-only result. Second, only if result is still null, the matrix from
     * getBlackMatrixHolder is set again and decoded. A decoded result is mapped back through scale
     * and candidate; otherwise the points-only placeholder, possibly updated by the first try, is
     * returned.
     */
    private DecodeResult decodeFallback(BinaryBitmap bitmap, DecodeResult result, DecodeResult fallback, MultiDecoder decoder, Map<DecodeHintType, Object> hints, float scale, BarcodeCandidate candidate) {
        try {
            if (ScanConfig.advancedEnabled) {
                BitMatrix blackMatrix = binarizeAdaptive(bitmap.getBytes(), bitmap.getWidth(), bitmap.getHeight());
                // This changes the caller's bitmap, and the adaptive matrix stays on it unless the
                // second try below sets another.
                bitmap.setBlackMatrix(blackMatrix);
                result = decoder.decode(bitmap, hints);
                if (result != null && result.getText() == null && result.getPoints() != null && result.getPoints().length >= 3) {
                    fallback = new DecodeResult(null, null, result.getPoints(), BarcodeFormat.QR_CODE);
                    result = this.decodeRotatedImage(bitmap, hints, result, new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D});
                }

                if (result != null && result.getText() != null) {
                    BarcodeDetector.adjustPoints(result.getPoints(), scale, candidate);
                    return result;
                }
            }
        } catch (NotFoundException ignored) {

        }

        // && binds tighter than ||, so forceFallback alone is enough; otherwise this needs
        // retryEnabled outside photo mode. A non-null points-only result from the first try skips
        // this step.
        if (result == null && (ScanConfig.forceFallback || !ScanConfig.photoMode && ScanConfig.retryEnabled)) {
            try {
                bitmap.setBlackMatrix(bitmap.getBlackMatrixHolder().getMatrix());
                result = decoder.decode(bitmap, hints);
                if (result != null && result.getText() != null) {
                    BarcodeDetector.adjustPoints(result.getPoints(), scale, candidate);
                    return result;
                }
            } catch (NotFoundException ignored) {

            }
        }

        return fallback;
    }

    /**
     * Whole-frame decode of a possibly downscaled source, adaptively binarized when
     * advancedEnabled. A decoded result has its points scaled back and is returned. Otherwise
     * located points are kept in a QR_CODE placeholder, and in photo mode decodeWithSource tries
     * further. Outside photo mode, kept points are scaled back and measured into ratioFirst.
     * Returns the decoded result, the points-only result, or null.
     */
    public DecodeResult decodeAll(Map<DecodeHintType, Object> hints) {
        MultiDecoder decoder = new MultiDecoder();
        float scaleFactor = 1.0F;
        LuminanceSource luminance = this.source;
        int dimension;
        if (ScanConfig.advancedEnabled && (this.hybridBitmap.getWidth() > 800 || this.hybridBitmap.getHeight() > 800)) {
            if (this.hybridBitmap.getWidth() > this.hybridBitmap.getHeight()) {
                dimension = this.hybridBitmap.getWidth();
            } else {
                dimension = this.hybridBitmap.getHeight();
            }

            // Factor is the longer side over 800; in photo mode an elongated frame uses its
            // shorter side over 860. For 1080x2400: 2400 / 800 = 3.0, but 2400 > 1080 * 1.778 =
            // 1920, so the factor becomes 1080 / 860 = 1.256.
            scaleFactor = (float) dimension / 800.0F;
            if (ScanConfig.photoMode && ((float) this.hybridBitmap.getWidth() > (float) this.hybridBitmap.getHeight() * this.targetAspect || (float) this.hybridBitmap.getHeight() > (float) this.hybridBitmap.getWidth() * this.targetAspect)) {
                if (this.hybridBitmap.getWidth() < this.hybridBitmap.getHeight()) {
                    dimension = this.hybridBitmap.getWidth();
                } else {
                    dimension = this.hybridBitmap.getHeight();
                }

                scaleFactor = (float) dimension / 860.0F;
            }

            luminance = this.decodeContext.scaleUniform(this.hybridBitmap, scaleFactor).getBinarizer().getLuminanceSource();
        }

        if (luminance == null) {
            return null;
        } else {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(luminance));
            // ScanTuner is prepared with the full source before decoding; decodeWithRotation later
            // calls ScanTuner.apply with the partial result.
            ScanTuner.prepare(this.source);

            DecodeResult partialResult;
            try {
                if (ScanConfig.advancedEnabled) {
                    BitMatrix blackMatrix = binarizeAdaptive(luminance.getMatrix(), luminance.getWidth(), luminance.getHeight());
                    bitmap.setBlackMatrix(blackMatrix);
                }

                DecodeResult decoded = decoder.decode(bitmap, hints);
                if (decoded != null && decoded.getText() != null) {
                    return scaleResultPoints(decoded, scaleFactor, 0, 0);
                }

                if (decoded != null && decoded.getPoints() != null && decoded.getPoints().length >= 3) {
                    partialResult = new DecodeResult(null, null, decoded.getPoints(), BarcodeFormat.QR_CODE);
                } else {
                    partialResult = null;
                }
            } catch (NotFoundException e) {
                partialResult = null;
            }

            DecodeResult result;
            if (partialResult == null) {
                // An empty placeholder gives decodeWithSource an object to attach points to; while
                // its points stay null it does not become partialResult below.
                result = new DecodeResult(null, null, null, BarcodeFormat.QR_CODE);
            } else {
                result = partialResult;
            }

            // Without advancedEnabled decodeWithSource returns null, leaving partialResult as
            // found above.
            if (ScanConfig.photoMode) {
                result = this.decodeWithSource(decoder, luminance, result, hints, scaleFactor, 0, 0);
            }

            if (result != null && result.getText() != null) {
                return result;
            } else {
                if (result != null && result.getPoints() != null) {
                    partialResult = result;
                }

                if (!ScanConfig.photoMode && partialResult != null && partialResult.getPoints() != null && partialResult.getPoints().length >= 3) {
                    // scaleResultPoints changes the points in place, so the measured ratio and the
                    // returned result both use full-frame coordinates; it acts only when there are
                    // exactly four points.
                    scaleResultPoints(partialResult, scaleFactor, 0, 0);
                    float ratio = PointGeometry.measureRatio(this.source.getWidth(), this.source.getHeight(), partialResult.getPoints());
                    if (Math.abs(1.0F - ratio) > 0.001) {
                        this.ratioFirst = ratio;
                        this.scaleCorrected = true;
                    }
                }

                return partialResult;
            }
        }
    }

    /**
     * Photo-mode escalation for decodeAll, active only with advancedEnabled and otherwise
     * returning null: a fresh hybrid decode without the adaptive matrix, a perspective retry from
     * partialResult's points unless rotatedPass is set, then decodeWithRotation. Located points
     * are copied onto partialResult, so the caller sees them even when every step fails. Decoded
     * results here are scaled and shifted by the given offsets.
     */
    private DecodeResult decodeWithSource(MultiDecoder decoder, LuminanceSource luminance, DecodeResult partialResult, Map<DecodeHintType, Object> hints, float scale, int xOffset, int yOffset) {
        DecodeResult decode = null;
        BinaryBitmap binaryBitmap = null;
        if (ScanConfig.advancedEnabled) {
            try {
                HybridBinarizer hybridBinarizer = new HybridBinarizer(luminance);
                binaryBitmap = new BinaryBitmap(hybridBinarizer);
                decode = decoder.decode(binaryBitmap, hints);
                if (decode != null && decode.getText() != null) {
                    return scaleResultPoints(decode, scale, xOffset, yOffset);
                }

                if (decode != null && decode.getPoints() != null && decode.getPoints().length >= 3) {
                    partialResult.setPoints(decode.getPoints());
                }
            } catch (NotFoundException ignored) {

            }

            try {
                if (partialResult != null && partialResult.getPoints() != null && partialResult.getPoints().length >= 3 && !ScanConfig.rotatedPass) {
                    decode = this.decodeRotatedImage(binaryBitmap, hints, partialResult, new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D});
                    if (decode != null && decode.getText() != null) {
                        return scaleResultPoints(decode, scale, xOffset, yOffset);
                    }
                }
            } catch (NotFoundException ignored) {

            }
            // Whatever decodeWithRotation returns, including null or a points-only result,
            // replaces the earlier decode.
            decode = this.decodeWithRotation(binaryBitmap, decoder, luminance, partialResult, hints, scale);
        }
        return decode;
    }

    /**
     * Two last tries, after ScanTuner.apply has run with the partial result. In photo mode with
     * passFlags[1] set, the full-size hybridBitmap is decoded under centerPass. Then, outside
     * rotatedPass and secondPass, a bitmap whose long-to-short ratio lies strictly between 1.27
     * and 1.272 is decoded with a global-histogram binarizer under ratioPass: 1271x1000 qualifies,
     * 1280x1000 does not. Decoded results are scaled with zero offsets.
     */
    private DecodeResult decodeWithRotation(BinaryBitmap bitmap, MultiDecoder decoder, LuminanceSource src, DecodeResult decodeResult, Map<DecodeHintType, Object> map, float scale) {
        DecodeResult result = null;
        try {
            ScanTuner.apply(this.source, decodeResult);
            if (ScanConfig.photoMode && ScanConfig.passFlags[1]) {
                ScanConfig.centerPass = true;
                result = decoder.decode(this.hybridBitmap, map);
                ScanConfig.centerPass = false;
                if (result != null && result.getText() != null) {
                    return scaleResultPoints(result, scale, 0, 0);
                }
            }
        } catch (NotFoundException ignored) {
            // centerPass is cleared on failure too, so it does not stay raised when the decode
            // throws.
            ScanConfig.centerPass = false;
        }

        // Folded to at least 1, so portrait and landscape bitmaps test alike.
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        if (ratio < 1.0F) {
            ratio = 1.0F / ratio;
        }

        if (!ScanConfig.rotatedPass && !ScanConfig.secondPass && (double) ratio > 1.27D && (double) ratio < 1.272D) {
            ScanConfig.ratioPass = true;
            try {
                GlobalHistogramBinarizer binarizer = new GlobalHistogramBinarizer(src);
                result = decoder.decode(new BinaryBitmap(binarizer), map);
                if (result != null && result.getText() != null) {
                    return scaleResultPoints(result, scale, 0, 0);
                }
            } catch (NotFoundException ignored) {
            }
            ScanConfig.ratioPass = false;
        }
        return result;
    }

    /**
     * Fallback for decodeWithRetry. With advancedEnabled and not fastScan, it decodes a fresh
     * hybrid bitmap, without the caller's adaptive matrix, then a perspective crop of any located
     * points. Last it decodes a global-histogram bitmap, and on a miss with points tries a
     * perspective crop of that. Returns a decoded result mapped back through scale and candidate,
     * a points-only result or null; a failing final perspective attempt throws to the caller.
     */
    private DecodeResult decodeBinarized(MultiDecoder decoder, LuminanceSource lumi, BinaryBitmap luminanceBitmap, Map<DecodeHintType, Object> hints, float scale, BarcodeCandidate barcodeCandidate) throws NotFoundException {
        DecodeResult result = null;
        BinaryBitmap bitmap = null;
        if (ScanConfig.advancedEnabled && !ScanConfig.fastScan) {
            try {
                HybridBinarizer hybridBinarizer = new HybridBinarizer(lumi);
                bitmap = new BinaryBitmap(hybridBinarizer);
                result = decoder.decode(bitmap, hints);
                if (result != null && result.getText() != null) {
                    BarcodeDetector.adjustPoints(result.getPoints(), scale, barcodeCandidate);
                    return result;
                }
            } catch (NotFoundException ignored) {
            }

            if (result != null && result.getPoints() != null && result.getPoints().length >= 3) {
                try {
                    result = this.decodeRotatedImage(bitmap, hints, result, new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D});
                    if (result != null && result.getText() != null) {
                        BarcodeDetector.adjustPoints(result.getPoints(), scale, barcodeCandidate);
                        return result;
                    }
                } catch (NotFoundException ignored) {
                }
            }
        }

        GlobalHistogramBinarizer globalBinarizer = new GlobalHistogramBinarizer(lumi);
        BinaryBitmap globalBitmap = new BinaryBitmap(globalBinarizer);

        try {
            result = decoder.decode(globalBitmap, hints);
            if (result == null || result.getText() == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            BarcodeDetector.adjustPoints(result.getPoints(), scale, barcodeCandidate);
            return result;
        } catch (NotFoundException e) {
            // If the global decode threw, result still holds the earlier hybrid result, so its
            // points are applied to globalBitmap.
            if (ScanConfig.advancedEnabled && !ScanConfig.fastScan && result != null && result.getPoints() != null && result.getPoints().length >= 3) {
                result = this.decodeRotatedImage(globalBitmap, hints, result, new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D});
                if (result != null && result.getText() != null) {
                    BarcodeDetector.adjustPoints(result.getPoints(), scale, barcodeCandidate);
                }
            }
            return result;
        }
    }

    /**
     * One MultiDecoder call with lastBitmap and the candidate, or the full frame alone, adding the
     * photo-mode hint when set. If that finds nothing for a photo-mode candidate with confidence
     * below 0.8 that spans nearly the whole frame while nearly axis-aligned, decodeContext is
     * reset and the whole frame is decoded without a candidate.
     */
    public DecodeResult decodeFrame(List<BarcodeFormat> formats, BarcodeCandidate candidate) {
        MultiDecoder decoder = new MultiDecoder();
        HashMap map = new HashMap();
        DecodeResult result = null;
        map.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (ScanConfig.photoMode) {
            map.put(DecodeHintType.PHOTO_MODE, ScanConfig.photoMode);
        }

        try {
            if (candidate != null) {
                result = decoder.decode(hybridBitmap, lastBitmap, map, decodeContext, candidate);
            } else {
                result = decoder.decode(hybridBitmap, null, map, decodeContext, null);
            }
        } catch (NotFoundException ignored) {
        }

        if (result == null && !ScanConfig.fastScan && candidate != null && ScanConfig.photoMode && candidate.getConfidence() < 0.8D) {
            float angle = candidate.getAngle() % 180.0F;
            // Height over 97% of the bitmap height with the angle within 5 degrees of 0 or ±180,
            // or radius over 97% of the width within 5 degrees of ±90. For a 1920-high bitmap,
            // height 1870 exceeds 1862.4, so angle 2 qualifies.
            boolean spansHeight = (double) candidate.getHeight() > (double) hybridBitmap.getHeight() * 0.97D && (angle < 5.0F && angle > -5.0F || angle < -175.0F || angle > 175.0F);
            boolean spansWidth = (double) candidate.getRadius() > (double) hybridBitmap.getWidth() * 0.97D && (angle < 95.0F && angle > 85.0F || angle < -85.0F && angle > -95.0F);
            if (spansHeight || spansWidth) {
                decodeContext.reset();

                try {
                    result = decoder.decode(hybridBitmap, null, map, decodeContext, null);
                } catch (NotFoundException ignored) {
                }
            }
        }

        return result;
    }

    /**
     * Returns an empty list unless advancedEnabled. Otherwise loads the model data into the native
     * detector on each call, picks a detection bitmap, detects and maps candidates back to source
     * coordinates. The offsets are zeroed first because cropToAspect sets only one of them and
     * cropCenter adds to them.
     */
    public List<BarcodeCandidate> detectCandidates(int mode, boolean flag) {
        List<BarcodeCandidate> candidates = new ArrayList<>();
        if (ScanConfig.advancedEnabled) {
            this.offsetX = 0;
            this.offsetY = 0;
            boolean fastScan = ScanConfig.fastScan;
            if (!fastScan) {
                byte[] modelBytes = ModelData.getModelBytes();
                float[] modelParams = ModelData.getModelParams();
                int modelSize = ModelData.getModelSize();
                byte[] extraModelBytes = ModelData.getExtraModelBytes();
                LoadOpencvJNIUtil.setModel(modelBytes, modelBytes.length, modelParams, modelSize, extraModelBytes, extraModelBytes.length);
                BinaryBitmap detectBitmap = this.hybridBitmap;
                // The crop strategy alternates from frame to frame based on the clock
                long timeSlot = System.currentTimeMillis() % 10L;
                // Slots 0, 2, 4, 6 and 8 use the aspect crop; 3 and 9 add the center crop, since 0
                // and 6 are already even; 1, 5 and 7, and any mode other than 0 or photo mode,
                // fall through to padding.
                boolean even = timeSlot % 2L == 0L;
                boolean divisibleByThree = timeSlot % 3L == 0L;
                if (mode == 0 && !ScanConfig.photoMode && even) {
                    detectBitmap = cropToAspect(this.hybridBitmap);
                } else if (mode == 0 && !ScanConfig.photoMode && divisibleByThree) {
                    detectBitmap = cropCenter(cropToAspect(this.hybridBitmap));
                } else {
                    // A source more than 1.35 times taller than wide is padded sideways to height
                    // / 1.3, and the mirror case vertically; other sources use hybridBitmap
                    // unchanged. For 1080x1920: 1920 / 1.3 = 1476, offsetX = -(1476 - 1080) / 2 =
                    // -198, and expand receives 198 as its x argument.
                    float aspect = (float) this.source.getHeight() / this.source.getWidth();
                    if (aspect > 1.35) {
                        int paddedWidth = (int) (this.source.getHeight() / 1.3F);
                        this.offsetY = 0;
                        this.offsetX = -(paddedWidth - this.source.getWidth()) / 2;
                        detectBitmap = new BinaryBitmap(new HybridBinarizer(this.source.expand(paddedWidth, this.source.getHeight(), -this.offsetX, -this.offsetY)));
                    } else if (1.0F / aspect > 1.35) {
                        int paddedHeight = (int) (this.source.getWidth() / 1.3F);
                        this.offsetY = -(paddedHeight - this.source.getHeight()) / 2;
                        this.offsetX = 0;
                        detectBitmap = new BinaryBitmap(new HybridBinarizer(this.source.expand(this.source.getWidth(), paddedHeight, -this.offsetX, -this.offsetY)));
                    }
                }
                candidates = BarcodeDetector.detect(ScanConfig.fastScan, detectBitmap, mode, flag);
            } else {
                // fastScan skips model loading, cropping and padding, so the offsets stay 0.
                candidates = BarcodeDetector.detect(fastScan, this.hybridBitmap, mode, flag);
            }
            // adjustPoints reads offsetX/offsetY as the crop or pad above left them, or 0 when
            // hybridBitmap is passed unchanged.
            adjustPoints(candidates);
        }
        return candidates;
    }

    /**
     * Runs the tracker over hybridBitmap for the candidate and stores the candidate's bitmap as
     * lastBitmap, which the candidate-based decode methods read, so it must precede them. Does
     * nothing without advancedEnabled; if tracking throws NotFoundException, lastBitmap keeps its
     * previous value.
     */
    public void setLastBitmap(BarcodeCandidate candidate) {
        try {
            if (ScanConfig.advancedEnabled) {
                BarcodeDetector.trackCandidate(ScanConfig.fastScan, this.hybridBitmap, candidate);
                this.lastBitmap = candidate.bitmap;
            }
        } catch (NotFoundException ignored) {
        }
    }

    // Decodes a perspective-corrected crop, trying hybrid, global and adaptive binarization in turn
    private DecodeResult decodeRotatedImage(BinaryBitmap bitmap, Map<DecodeHintType, Object> hints, DecodeResult result, double[] transform) throws NotFoundException {
        // A null bitmap returns null. extract writes the crop's width and height into size, and
        // decoded points are mapped back into the input bitmap's coordinates through the same
        // transform. If every attempt fails, the result of the last decode that returned, or else
        // the input result, comes back.
        if (bitmap == null) {
            return null;
        } else {
            MultiDecoder decoder = new MultiDecoder();
            int[] size = new int[] {0, 0};
            byte[] data = PerspectiveUtils.extract(bitmap, hints, result, size, transform);
            PlanarYuvSource source = new PlanarYuvSource(data, size[0], size[1], 0, 0, size[0], size[1], false);
            BinaryBitmap hybridBitmap = new BinaryBitmap(new HybridBinarizer(source));

            try {
                result = decoder.decode(hybridBitmap, hints);
                if (result == null || result.getText() == null) {
                    throw NotFoundException.getNotFoundInstance();
                }

                ResultPoint[] points = PerspectiveUtils.mapPoints(result.getPoints(), bitmap.getWidth(), bitmap.getHeight(), transform);
                result.clearPoints();
                result.setPoints(points);
            } catch (NotFoundException ignored) {
                BinaryBitmap bitmap1 = new BinaryBitmap(new GlobalHistogramBinarizer(source));

                try {
                    result = decoder.decode(bitmap1, hints);
                    if (result == null || result.getText() == null) {
                        throw NotFoundException.getNotFoundInstance();
                    }
                    ResultPoint[] points = PerspectiveUtils.mapPoints(result.getPoints(), bitmap.getWidth(), bitmap.getHeight(), transform);
                    result.clearPoints();
                    result.setPoints(points);
                } catch (NotFoundException ignored1) {
                    // The global bitmap is reused with its black matrix replaced by the native
                    // adaptive output.
                    bitmap1.setBlackMatrix(binarizeAdaptive(source.getMatrix(), source.getWidth(), source.getHeight()));

                    try {
                        result = decoder.decode(bitmap1, hints);
                        if (result == null || result.getText() == null) {
                            throw NotFoundException.getNotFoundInstance();
                        }
                        ResultPoint[] pts = PerspectiveUtils.mapPoints(result.getPoints(), bitmap.getWidth(), bitmap.getHeight(), transform);
                        result.clearPoints();
                        result.setPoints(pts);
                    } catch (NotFoundException ignored2) {

                    }
                }
            }
            return result;
        }
    }

    /**
     * Rewrites each point as x * scale + offsetX, y * scale + offsetY, so (100, 50) at scale 2
     * becomes (200, 100). Acts only on results with exactly four points and a scale or offset that
     * changes something; others come back untouched. The same object is changed and returned, so
     * callers may ignore the return value.
     */
    private DecodeResult scaleResultPoints(DecodeResult result, float scale, int offsetX, int offsetY) {
        if (result != null && result.getPoints().length == 4 && (scale != 1.0F || offsetX != 0 || offsetY != 0)) {
            ResultPoint[] points = new ResultPoint[4];
            for (int i = 0; i < 4; ++i) {
                points[i] = new ResultPoint(result.getPoints()[i].getX() * scale + (float) offsetX, result.getPoints()[i].getY() * scale + (float) offsetY);
            }

            result.clearPoints();
            result.addPoints(points);
        }

        return result;
    }

    /**
     * Runs the native adaptive binarization, passing height before width and 45 as its last
     * argument, and turns its row-major output into a BitMatrix: a zero byte at y * width + x sets
     * the bit. A null native result throws NotFoundException, which callers treat like a failed
     * decode.
     */
    public static BitMatrix binarizeAdaptive(byte[] pixels, int width, int height) throws NotFoundException {
        byte[] binary = LoadOpencvJNIUtil.adaptivebinary(pixels, height, width, 45);
        if (binary == null) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            BitMatrix matrix = new BitMatrix(width, height);

            for (int y = 0; y < height; ++y) {
                int rowOffset = y * width;
                for (int x = 0; x < width; ++x) {
                    if (binary[rowOffset + x] == 0) {
                        matrix.set(x, y);
                    }
                }
            }

            return matrix;
        }
    }

    /**
     * Sums the unsigned luminance of the central region, rows and columns from 1/4 to 3/4, divides
     * by the whole pixel count with integer division, then multiplies by 4. For 100x100 pixels all
     * 200: 2500 central pixels sum to 500000, 500000 / 10000 = 50, times 4 = 200. Returns 1.0 when
     * no bitmap or pixels are available.
     */
    public float measureBrightness(BinaryBitmap bitmap) {
        byte[] pixels = null;
        if (bitmap != null && (bitmap.getBinarizer() != null || bitmap.getBinarizer().getLuminanceSource() != null)) {
            pixels = bitmap.getBinarizer().getLuminanceSource().getMatrix();
        }

        if (pixels == null) {
            return 1.0F;
        } else {
            long sum = 0L;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            for (int y = height / 4; y < height * 3 / 4; ++y) {
                for (int x = width / 4; x < width * 3 / 4; ++x) {
                    byte pixel = pixels[y * width + x];
                    sum += (long) (pixel & 255);
                }
            }

            return (float) (sum / (long) pixels.length * 4L);
        }
    }

    public boolean isScaleCorrected() {
        return this.scaleCorrected;
    }


    /**
     * Accepts type-1 candidates above 0.4 confidence and type-2 or type-3 above 0.7. One not
     * strongly confirmed (type 1 above 0.7, or a nearby re-detection) is skipped while the shared
     * retryCount is at most 4, adding 2 each time: the count runs 0, 2, 4, 6, so the third
     * sighting is accepted. Acceptance resets the count and measures the box's top-left, top-right
     * and bottom-left corners; a ratio above 1.001 becomes ratioSecond. Returns scaleCorrected,
     * which may already be true.
     */
    public boolean hasValidBarcode(List<BarcodeCandidate> candidates) {
        for (BarcodeCandidate item : candidates) {
            boolean strongType1 = item.getType() == 1.0F && item.getConfidence() > 0.7D;
            boolean type1 = item.getType() == 1.0F && item.getConfidence() > 0.4D;
            boolean type2 = item.getType() == 2.0F && item.getConfidence() > 0.7D;
            boolean type3 = item.getType() == 3.0F && item.getConfidence() > 0.7D;
            if (!type1 && !type2 && !type3) {
                continue;
            }

            // Unconfirmed weak candidates are skipped a few times before being accepted
            if (!strongType1 && !hasNearbyBarcode(this.hybridBitmap, item) && ScanConfig.retryCount <= 4) {
                ScanConfig.retryCount += 2;
            } else {
                ScanConfig.retryCount = 0;
                ResultPoint[] corners = new ResultPoint[] {new ResultPoint(item.getX(), item.getY()), new ResultPoint(item.getX() + item.getWidth(), item.getY()), new ResultPoint(item.getX(), item.getY() + item.getHeight())};
                float ratio = PointGeometry.measureRatioAlt(this.source.getWidth(), this.source.getHeight(), corners);
                if (ratio > 1.001F) {
                    this.ratioSecond = ratio;
                    this.scaleCorrected = true;
                }
            }
        }

        return this.scaleCorrected;
    }

    /**
     * Re-detects inside the candidate box grown by 20%, 10% per side, and clamped to the bitmap.
     * Returns true without detecting when advancedEnabled is off, fastScan is on, or the grown box
     * reaches half the bitmap width or height. Otherwise true only if the crop yields type 1 above
     * 0.5, or the candidate's own type 2 or 3 above 0.7.
     */
    private static boolean hasNearbyBarcode(BinaryBitmap source, BarcodeCandidate candidate) {
        if (!ScanConfig.advancedEnabled || ScanConfig.fastScan) {
            return true;
        }

        float padding = 0.2F;
        float x = candidate.getX();
        float y = candidate.getY();
        float width = candidate.getWidth();
        float height = candidate.getHeight();

        float adjustedX = x - width * padding / 2.0F;
        if (adjustedX < 0.0F) {
            adjustedX = 0.0F;
        }

        float adjustedY = y - padding * height / 2.0F;
        if (adjustedY < 0.0F) {
            adjustedY = 0.0F;
        }

        // adjustedWidth and adjustedHeight are the right and bottom edges; width2 and height2
        // below are the sizes. A 200x100 box at (100, 100) in a 1000x1000 bitmap gives edges 80 to
        // 320 and 90 to 210, a 240x120 crop.
        float adjustedWidth = (1.0F + padding) * width + adjustedX;
        if (adjustedWidth > (float) source.getWidth()) {
            adjustedWidth = (float) source.getWidth();
        }

        float adjustedHeight = (1.0F + padding) * height + adjustedY;
        if (adjustedHeight > (float) source.getHeight()) {
            adjustedHeight = (float) source.getHeight();
        }

        float width2 = adjustedWidth - adjustedX;
        float height2 = adjustedHeight - adjustedY;
        if (width2 >= (float) source.getWidth() / 2.0F || height2 >= (float) source.getHeight() / 2.0F) {
            return true;
        }

        BinaryBitmap region = source.crop((int) adjustedX, (int) adjustedY, (int) width2, (int) height2);
        List<BarcodeCandidate> candidates = BarcodeDetector.detect(ScanConfig.fastScan, region, 0, true);

        for (BarcodeCandidate found : candidates) {
            boolean type1 = found.getType() == 1.0F && found.getConfidence() > 0.5D;
            boolean type2 = (candidate.getType() == 2.0F && found.getType() == 2.0F) && found.getConfidence() > 0.7D;
            boolean type3 = (candidate.getType() == 3.0F && found.getType() == 3.0F) && found.getConfidence() > 0.7D;
            if (type1 || type2 || type3) {
                return true;
            }
        }
        return false;
    }

}
