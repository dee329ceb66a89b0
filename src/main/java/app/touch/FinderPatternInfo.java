package app.touch;

/**
 * Holds the three patterns from FinderPatternFinder.find, in the order
 * ResultPoint.orderBestPatterns gave them.
 */
public final class FinderPatternInfo {
    private final FinderPattern firstPattern;
    private final FinderPattern secondPattern;
    private final FinderPattern thirdPattern;

    /**
     * Reads only the first three entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public FinderPatternInfo(FinderPattern[] patterns) {
        this.firstPattern = patterns[0];
        this.secondPattern = patterns[1];
        this.thirdPattern = patterns[2];
    }

    public FinderPattern getFirstPattern() {
        return this.firstPattern;
    }

    public FinderPattern getSecondPattern() {
        return this.secondPattern;
    }

    public FinderPattern getThirdPattern() {
        return this.thirdPattern;
    }
}
