/*
 * Finds three square finder patterns in a binary ImageMatrix by scanning rows for five alternating
 * runs close to a 1:1:3:1:1 width ratio. Each row hit goes through handlePossibleCenter, which
 * checks it down the column and along the row through its center, and also along the diagonal in
 * pure mode. A confirmed hit either merges into an existing FinderPattern in possibleCenters or is
 * added to it. findRowSkip and haveMultipleConfirmedCenters use that list to jump ahead or stop
 * early. At the end, selectBestPatterns trims the list to three, and ResultPoint.orderBestPatterns
 * puts them in order. Nothing resets the list or foundPair, so a second find on the same instance
 * starts with the earlier candidates.
 */
package app.touch;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FinderPatternFinder {
    private final ImageMatrix image;
    /**
     * Candidate centers gathered during find. An entry is replaced when a new sighting merges into
     * it, and selectBestPatterns sorts and trims this list in place.
     */
    private final List<FinderPattern> possibleCenters;
    /**
     * Set by findRowSkip once two candidates with getCount of at least 2 exist. After that, find
     * checks for completion instead of skipping rows.
     */
    private boolean foundPair;
    /**
     * Scratch array shared by the cross-check methods, cleared by each of them through
     * resetCrossCheckStates, so two of those calls must not overlap.
     */
    private final int[] crossCheckStates;
    private final ResultPointCallback resultPointCallback;

    /**
     * Sorts by getCount, highest first. Among equal counts, the candidate whose module size is
     * closer to average comes first.
     */
    private static final class FurthestFromAverageComparator implements Serializable, Comparator<FinderPattern> {
        private final float average;

        private FurthestFromAverageComparator(float average) {
            this.average = average;
        }

        @Override
        public int compare(FinderPattern first, FinderPattern second) {
            if (second.getCount() == first.getCount()) {
                float secondDistance = Math.abs(second.getEstimatedModuleSize() - this.average);
                float firstDistance = Math.abs(first.getEstimatedModuleSize() - this.average);
                if (secondDistance < firstDistance) {
                    return 1;
                } else {
                    return secondDistance == firstDistance ? 0 : -1;
                }
            } else {
                return second.getCount() - first.getCount();
            }
        }
    }

    /**
     * Sorts by how far the module size is from average, with the largest distance first.
     */
    private static final class ClosestToAverageComparator implements Serializable, Comparator<FinderPattern> {
        private final float average;

        private ClosestToAverageComparator(float average) {
            this.average = average;
        }

        @Override
        public int compare(FinderPattern first, FinderPattern second) {
            float secondDistance = Math.abs(second.getEstimatedModuleSize() - this.average);
            float firstDistance = Math.abs(first.getEstimatedModuleSize() - this.average);
            return secondDistance < firstDistance ? -1 : (secondDistance == firstDistance ? 0 : 1);
        }
    }

    public FinderPatternFinder(ImageMatrix image, ResultPointCallback resultPointCallback) {
        this.image = image;
        this.possibleCenters = new ArrayList();
        this.crossCheckStates = new int[5];
        this.resultPointCallback = resultPointCallback;
    }

    // Scans rows for dark/light runs in a 1:1:3:1:1 ratio and returns the three best centers
    final FinderPatternInfo find(Map<DecodeHintType, ?> hints) throws NotFoundException {
        // Only the presence of each hint key is checked; the hint values are ignored.
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        boolean pureBarcode = hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE);
        int maxI = this.image.getHeight();
        int maxJ = this.image.getWidth();
        // The row step is 3/228 of the height, but at least 3. For example, height 1520 gives a
        // step of 20, while TRY_HARDER forces 3.
        int iSkip = maxI * 3 / 228;
        if (iSkip < 3 || tryHarder) {
            iSkip = 3;
        }

        boolean done = false;
        int[] stateCount = new int[5];

        // The first sampled row is iSkip - 1, so it lies inside the image. Setting done ends the
        // scan early.
        for(int i = iSkip - 1; i < maxI && !done; i += iSkip) {
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            stateCount[3] = 0;
            stateCount[4] = 0;
            // currentState indexes the run now being counted. Even states count set (true) pixels
            // and odd states count unset ones.
            int currentState = 0;

            for(int j = 0; j < maxJ; ++j) {
                if (this.image.get(j, i)) {
                    // An odd state means an unset run has just ended, so this set pixel starts the
                    // next set run.
                    if ((currentState & 1) == 1) {
                        ++currentState;
                    }

                    ++stateCount[currentState];
                } else if ((currentState & 1) == 0) {
                    // State 4 means all five runs are counted, and this pixel closes the last one.
                    if (currentState == 4) {
                        if (foundPatternCross(stateCount)) {
                            if (this.handlePossibleCenter(stateCount, i, j, pureBarcode)) {
                                if (this.foundPair) {
                                    done = this.haveMultipleConfirmedCenters();
                                } else {
                                    int rowSkip = this.findRowSkip();
                                    if (rowSkip > stateCount[2]) {
                                        // This jump moves the scan down to about the row
                                        // findRowSkip estimates, and forcing j to the last column
                                        // ends the current row. For example, rowSkip 40 and a
                                        // middle run of 12 give i += 26, and the new iSkip of 2
                                        // brings the next row 28 rows down.
                                        i += rowSkip - stateCount[2] - 2;
                                        j = maxJ - 1;
                                    }
                                }

                                stateCount[0] = 0;
                                stateCount[1] = 0;
                                stateCount[2] = 0;
                                stateCount[3] = 0;
                                stateCount[4] = 0;
                                currentState = 0;
                                // After a confirmed hit, rows are sampled every 2 pixels until a
                                // hit at a row end changes the step.
                                iSkip = 2;
                            } else {
                                // The failed window drops its first two runs. It keeps the last
                                // set run as run 0 and the current unset pixel as run 1's start,
                                // so overlapping patterns are still found.
                                stateCount[0] = stateCount[2];
                                stateCount[1] = stateCount[3];
                                stateCount[2] = stateCount[4];
                                stateCount[3] = 1;
                                stateCount[4] = 0;
                                currentState = 3;
                            }
                        } else {
                            // This is the same two-run shift, used when the ratio test fails.
                            stateCount[0] = stateCount[2];
                            stateCount[1] = stateCount[3];
                            stateCount[2] = stateCount[4];
                            stateCount[3] = 1;
                            stateCount[4] = 0;
                            currentState = 3;
                        }
                    } else {
                        ++currentState;
                        ++stateCount[currentState];
                    }
                } else {
                    ++stateCount[currentState];
                }
            }

            // A pattern that touches the right edge has no closing unset pixel, so it is checked
            // here with maxJ as the end column.
            if (foundPatternCross(stateCount) && this.handlePossibleCenter(stateCount, i, maxJ, pureBarcode)) {
                // After a hit at the row end, the row step becomes the width of the first set run.
                iSkip = stateCount[0];
                if (this.foundPair) {
                    done = this.haveMultipleConfirmedCenters();
                }
            }
        }

        // selectBestPatterns throws NotFoundException when fewer than three candidates remain.
        FinderPattern[] patterns = this.selectBestPatterns();
        ResultPoint.orderBestPatterns(patterns);
        return new FinderPatternInfo(patterns);
    }

    /**
     * Finds the center of the middle run from the position just past the fifth run. For example,
     * runs 2,2,6,2,2 ending at 100 give 100-2-2-3 = 93.0.
     */
    private static float centerFromEnd(int[] stateCount, int end) {
        return end - stateCount[4] - stateCount[3] - stateCount[2] / 2.0F;
    }

    // Checks whether the five run lengths are close to a 1:1:3:1:1 ratio
    protected static boolean foundPatternCross(int[] stateCount) {
        // Each run must be non-empty and the total at least 7. Each outer run must lie within half
        // a module of one module, and the middle run within 1.5 modules of three. Runs 2,2,6,2,2
        // pass with module 2. Runs 2,2,6,2,4 have module 16/7 ≈ 2.29, and the last run is off by
        // 1.71, beyond the 1.14 allowed, so they fail.
        int totalModuleSize = 0;

        for(int i = 0; i < 5; ++i) {
            int count = stateCount[i];
            if (count == 0) {
                return false;
            }

            totalModuleSize += count;
        }

        if (totalModuleSize < 7) {
            return false;
        } else {
            float moduleSize = (float)totalModuleSize / 7.0F;
            float maxVariance = moduleSize / 2.0F;
            return Math.abs(moduleSize - (float)stateCount[0]) < maxVariance && Math.abs(moduleSize - (float)stateCount[1]) < maxVariance && Math.abs(3.0F * moduleSize - (float)stateCount[2]) < 3.0F * maxVariance && Math.abs(moduleSize - (float)stateCount[3]) < maxVariance && Math.abs(moduleSize - (float)stateCount[4]) < maxVariance;
        }
    }

    private int[] resetCrossCheckStates() {
        crossCheckStates[0] = 0;
        crossCheckStates[1] = 0;
        crossCheckStates[2] = 0;
        crossCheckStates[3] = 0;
        crossCheckStates[4] = 0;
        return crossCheckStates;
    }

    /**
     * Walks up-left from the center through the middle run, the unset run and the outer run, then
     * down-right through the other three. maxCount, the row's middle-run width, caps the outer
     * runs. The check passes if the diagonal runs pass foundPatternCross and their total differs
     * from the row total by less than twice that total.
     */
    private boolean foundPatternDiagonal(int startI, int centerJ, int maxCount, int originalStateCountTotal) {
        int[] stateCount = this.resetCrossCheckStates();

        int offset;
        for(offset = 0; startI >= offset && centerJ >= offset && this.image.get(centerJ - offset, startI - offset); ++offset) {
            ++stateCount[2];
        }

        // Reaching the top or left edge while still in the middle run fails the check.
        if (startI >= offset && centerJ >= offset) {
            while(startI >= offset && centerJ >= offset && !this.image.get(centerJ - offset, startI - offset) && stateCount[1] <= maxCount) {
                ++stateCount[1];
                ++offset;
            }

            if (startI >= offset && centerJ >= offset && stateCount[1] <= maxCount) {
                while(startI >= offset && centerJ >= offset && this.image.get(centerJ - offset, startI - offset) && stateCount[0] <= maxCount) {
                    ++stateCount[0];
                    ++offset;
                }

                if (stateCount[0] > maxCount) {
                    return false;
                } else {
                    int maxI = this.image.getHeight();
                    int maxJ = this.image.getWidth();

                    int forwardOffset;
                    for(forwardOffset = 1; startI + forwardOffset < maxI && centerJ + forwardOffset < maxJ && this.image.get(centerJ + forwardOffset, startI + forwardOffset); ++forwardOffset) {
                        ++stateCount[2];
                    }

                    // Reaching the bottom or right edge while still in the middle run fails the
                    // check.
                    if (startI + forwardOffset >= maxI || centerJ + forwardOffset >= maxJ) {
                        return false;
                    } else {
                        while(startI + forwardOffset < maxI && centerJ + forwardOffset < maxJ && !this.image.get(centerJ + forwardOffset, startI + forwardOffset) && stateCount[3] < maxCount) {
                            ++stateCount[3];
                            ++forwardOffset;
                        }

                        if (startI + forwardOffset < maxI && centerJ + forwardOffset < maxJ && stateCount[3] < maxCount) {
                            while(startI + forwardOffset < maxI && centerJ + forwardOffset < maxJ && this.image.get(centerJ + forwardOffset, startI + forwardOffset) && stateCount[4] < maxCount) {
                                ++stateCount[4];
                                ++forwardOffset;
                            }

                            return stateCount[4] >= maxCount ? false : Math.abs(stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4] - originalStateCountTotal) < 2 * originalStateCountTotal && foundPatternCross(stateCount);
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Measures the five runs along column centerCol, starting inside the middle run at startRow:
     * runs 0 and 1 above it, runs 3 and 4 below it. The result is NaN if the walk hits an edge, if
     * an outer run reaches maxCount, if the ratio fails, or if the total strays too far from the
     * row total. Otherwise it is the center row, from centerFromEnd.
     */
    private float crossCheckVertical(int startRow, int centerCol, int maxCount, int originalStateCountTotal) {
        ImageMatrix matrix = this.image;
        int maxI = matrix.getHeight();
        int[] stateCount = this.resetCrossCheckStates();

        int row;
        // The upward walk includes startRow and the downward walk starts one row below it, so the
        // start pixel is counted once.
        for(row = startRow; row >= 0 && matrix.get(centerCol, row); --row) {
            ++stateCount[2];
        }

        if (row < 0) {
            return Float.NaN;
        } else {
            while(row >= 0 && !matrix.get(centerCol, row) && stateCount[1] <= maxCount) {
                ++stateCount[1];
                --row;
            }

            if (row >= 0 && stateCount[1] <= maxCount) {
                while(row >= 0 && matrix.get(centerCol, row) && stateCount[0] <= maxCount) {
                    ++stateCount[0];
                    --row;
                }

                if (stateCount[0] > maxCount) {
                    return Float.NaN;
                } else {
                    for(row = startRow + 1; row < maxI && matrix.get(centerCol, row); ++row) {
                        ++stateCount[2];
                    }

                    if (row == maxI) {
                        return Float.NaN;
                    } else {
                        while(row < maxI && !matrix.get(centerCol, row) && stateCount[3] < maxCount) {
                            ++stateCount[3];
                            ++row;
                        }

                        if (row != maxI && stateCount[3] < maxCount) {
                            while(row < maxI && matrix.get(centerCol, row) && stateCount[4] < maxCount) {
                                ++stateCount[4];
                                ++row;
                            }

                            if (stateCount[4] >= maxCount) {
                                return Float.NaN;
                            } else {
                                int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
                                // A total within 40% of the row total is accepted. For example, a
                                // row total of 14 accepts vertical totals from 9 to 19, since 5*5
                                // = 25 < 28 but 5*6 = 30 does not.
                                return 5 * Math.abs(stateCountTotal - originalStateCountTotal) >= 2 * originalStateCountTotal ? Float.NaN : (foundPatternCross(stateCount) ? centerFromEnd(stateCount, row) : Float.NaN);
                            }
                        } else {
                            return Float.NaN;
                        }
                    }
                }
            } else {
                return Float.NaN;
            }
        }
    }

    /**
     * Measures along row centerRow in the same way as the vertical check, and returns the center
     * column or NaN.
     */
    private float crossCheckHorizontal(int startCol, int centerRow, int maxCount, int originalStateCountTotal) {
        ImageMatrix matrix = this.image;
        int maxJ = matrix.getWidth();
        int[] stateCount = this.resetCrossCheckStates();

        int col;
        for(col = startCol; col >= 0 && matrix.get(col, centerRow); --col) {
            ++stateCount[2];
        }

        if (col < 0) {
            return Float.NaN;
        } else {
            while(col >= 0 && !matrix.get(col, centerRow) && stateCount[1] <= maxCount) {
                ++stateCount[1];
                --col;
            }

            if (col >= 0 && stateCount[1] <= maxCount) {
                while(col >= 0 && matrix.get(col, centerRow) && stateCount[0] <= maxCount) {
                    ++stateCount[0];
                    --col;
                }

                if (stateCount[0] > maxCount) {
                    return Float.NaN;
                } else {
                    for(col = startCol + 1; col < maxJ && matrix.get(col, centerRow); ++col) {
                        ++stateCount[2];
                    }

                    if (col == maxJ) {
                        return Float.NaN;
                    } else {
                        while(col < maxJ && !matrix.get(col, centerRow) && stateCount[3] < maxCount) {
                            ++stateCount[3];
                            ++col;
                        }

                        if (col != maxJ && stateCount[3] < maxCount) {
                            while(col < maxJ && matrix.get(col, centerRow) && stateCount[4] < maxCount) {
                                ++stateCount[4];
                                ++col;
                            }

                            if (stateCount[4] >= maxCount) {
                                return Float.NaN;
                            } else {
                                int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
                                // The bound here is one fifth of the row total. For example, a row
                                // total of 14 accepts horizontal totals from 12 to 16 only.
                                return 5 * Math.abs(stateCountTotal - originalStateCountTotal) >= originalStateCountTotal ? Float.NaN : (foundPatternCross(stateCount) ? centerFromEnd(stateCount, col) : Float.NaN);
                            }
                        } else {
                            return Float.NaN;
                        }
                    }
                }
            } else {
                return Float.NaN;
            }
        }
    }

    // Confirms a candidate vertically, horizontally (and diagonally for pure barcodes), then merges or stores it
    protected final boolean handlePossibleCenter(int[] stateCount, int row, int endCol, boolean feedPureBarcode) {
        boolean found = false;
        // Every cross-check uses the row's middle-run width as maxCount, and the row's total as
        // the reference length.
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        // The column is truncated to int, and the vertical check starts in that column at the
        // scanned row.
        int centerCol = (int)centerFromEnd(stateCount, endCol);
        float centerY = this.crossCheckVertical(row, centerCol, stateCount[2], stateCountTotal);
        if (!Float.isNaN(centerY)) {
            int centerRow = (int)centerY;
            // The horizontal check is repeated on the row of the vertical center, which gives a
            // refined column.
            float centerX = this.crossCheckHorizontal(centerCol, centerRow, stateCount[2], stateCountTotal);
            if (!Float.isNaN(centerX) && (!feedPureBarcode || this.foundPatternDiagonal(centerRow, (int)centerX, stateCount[2], stateCountTotal))) {
                // One module is the row's total width over 7 units.
                float moduleSize = (float)stateCountTotal / 7.0F;

                for(int index = 0; index < this.possibleCenters.size(); ++index) {
                    FinderPattern center = this.possibleCenters.get(index);
                    // The first candidate for which aboutEquals reports a match takes the sighting
                    // through combineEstimate.
                    if (center.aboutEquals(moduleSize, centerY, centerX)) {
                        this.possibleCenters.set(index, center.combineEstimate(centerY, centerX, moduleSize));
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    FinderPattern newCenter = new FinderPattern(centerX, centerY, moduleSize);
                    this.possibleCenters.add(newCenter);
                    // The callback fires only for new candidates, not for merges.
                    if (this.resultPointCallback != null) {
                        this.resultPointCallback.foundPossibleResultPoint(newCenter);
                    }
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns 0 until it meets the second candidate with getCount of at least 2. At that point it
     * sets foundPair and returns half of |Δa| minus |Δb| between the two, truncated. For example,
     * |Δa| 100 and |Δb| 20 give 40.
     */
    private int findRowSkip() {
        if (this.possibleCenters.size() <= 1) {
            return 0;
        } else {
            FinderPattern firstConfirmedCenter = null;
            Iterator iterator = this.possibleCenters.iterator();

            while(true) {
                FinderPattern center;
                do {
                    if (!iterator.hasNext()) {
                        return 0;
                    }

                    center = (FinderPattern)iterator.next();
                } while(center.getCount() < 2);

                if (firstConfirmedCenter == null) {
                    firstConfirmedCenter = center;
                } else {
                    this.foundPair = true;
                    return (int)(Math.abs(firstConfirmedCenter.a() - center.a()) - Math.abs(firstConfirmedCenter.b() - center.b())) / 2;
                }
            }
        }
    }

    /**
     * Needs at least three candidates with getCount of at least 2. The average is the confirmed
     * size total divided by the number of all candidates. The check passes when the summed
     * deviation of all candidates is at most 5% of that total. For example, three confirmed
     * candidates of size 4.0 and no others pass with deviation 0.
     */
    private boolean haveMultipleConfirmedCenters() {
        int max = this.possibleCenters.size();
        float totalDeviation = 0.0F;
        int confirmedCount = 0;
        float totalModuleSize = 0.0F;

        for(Iterator iterator = this.possibleCenters.iterator(); iterator.hasNext(); ) {
            FinderPattern pattern = (FinderPattern)iterator.next();
            if (pattern.getCount() >= 2) {
                ++confirmedCount;
                totalModuleSize += pattern.getEstimatedModuleSize();
            }
        }

        if (confirmedCount < 3) {
            return false;
        } else {
            float average = totalModuleSize / (float)max;

            FinderPattern center;
            for(Iterator centerIterator = this.possibleCenters.iterator(); centerIterator.hasNext(); totalDeviation += Math.abs(center.getEstimatedModuleSize() - average)) {
                center = (FinderPattern)centerIterator.next();
            }

            return totalDeviation <= 0.05F * totalModuleSize;
        }
    }

    // Drops outliers by module size and keeps the three best candidates
    private FinderPattern[] selectBestPatterns() throws NotFoundException {
        int size = this.possibleCenters.size();
        // Fewer than three candidates cannot form a result.
        if (size < 3) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            float average = 0.0F;
            float limit = 0.0F;
            float count;
            float mean;
            float totalModuleSize;
            Iterator iterator;
            FinderPattern center;
            // With more than three, this computes the mean and population standard deviation of
            // the module sizes. The cutoff is the larger of 20% of the mean and the deviation.
            if (size > 3) {
                totalModuleSize = 0.0F;
                float square = 0.0F;

                float moduleSize;
                for(Iterator sizeIterator = this.possibleCenters.iterator(); sizeIterator.hasNext(); square += moduleSize * moduleSize) {
                    FinderPattern pattern = (FinderPattern)sizeIterator.next();
                    moduleSize = pattern.getEstimatedModuleSize();
                    totalModuleSize += moduleSize;
                }

                count = (float)size;
                mean = totalModuleSize / count;
                float stdDev = (float)Math.sqrt(square / count - mean * mean);
                // Sorting furthest-first removes the outliers before the others. Removal stops as
                // soon as three remain, and decrementing the reused index keeps it on the element
                // that shifted into place. For example, sizes 4,4,4,8 give mean 5 and limit 1.73,
                // so only the 8 is removed.
                Collections.sort(this.possibleCenters, new ClosestToAverageComparator(mean));
                limit = Math.max(0.2F * mean, stdDev);

                for(size = 0; size < this.possibleCenters.size() && this.possibleCenters.size() > 3; ++size) {
                    FinderPattern pattern = this.possibleCenters.get(size);
                    if (Math.abs(pattern.getEstimatedModuleSize() - mean) > limit) {
                        this.possibleCenters.remove(size);
                        --size;
                    }
                }
            }

            // If more than three still remain, the list is sorted by getCount and closeness to the
            // new average. Clearing the subList removes everything after the first three from the
            // list itself.
            if (this.possibleCenters.size() > 3) {
                float moduleSizeSum = 0.0F;
                for(iterator = this.possibleCenters.iterator(); iterator.hasNext(); moduleSizeSum += center.getEstimatedModuleSize()) {
                    center = (FinderPattern)iterator.next();
                }

                average = moduleSizeSum / this.possibleCenters.size();
                Collections.sort(this.possibleCenters, new FurthestFromAverageComparator(average));
                List centers = this.possibleCenters;
                centers.subList(3, centers.size()).clear();
            }

            return new FinderPattern[]{this.possibleCenters.get(0), this.possibleCenters.get(1), this.possibleCenters.get(2)};
        }
    }
}
