/*
 * Counts attempts and hits per mode and picks a mode from their ratios, either the best one or a
 * weighted random one. With invert set, low hit ratios count as best. add marks attempts, hit
 * records successes, and reinit clears both counts.
 */
package galvenia.util;

public class MultimodeStatistics {
  long[] numTotal;
  long[] numHits;
  int numModes;
  boolean invert;

  public MultimodeStatistics(int numModes, boolean invert) {
    this.numModes = numModes;
    this.invert = invert;
    reinit();
  }

  public void reinit() {
    numTotal = new long[numModes];
    numHits = new long[numModes];
  }

  public void add(int mode) {
    numTotal[mode]++;
  }

  /**
   * Counts one attempt for every mode at once.
   */
  public void add() {
    for (int mode = 0; mode < numModes; mode++)
      numTotal[mode]++;
  }

  public void hit(int mode) {
    numHits[mode]++;
  }

  public double getHitRatio(int mode) {
    // With too few samples, report the most favourable ratio so the mode still gets tried
    if (numTotal[mode] < 30)
      return invert ? 0.0 : 1.0;

    return ((double) numHits[mode]) / numTotal[mode];
  }

  public long getNumTotal(int mode) {
    return numTotal[mode];
  }

  public long getNumHit(int mode) {
    return numHits[mode];
  }

  public int getBestMode() {
    double bestRatio = Double.NEGATIVE_INFINITY;
    int bestMode = -1;

    for (int mode = 0; mode < numModes; mode++) {
      // Ties keep the lower mode, since only a strictly larger ratio replaces it; with no modes,
      // -1 is returned.
      double hitRatio = invert ? -getHitRatio(mode) : getHitRatio(mode);
      if (hitRatio > bestRatio) {
        bestRatio = hitRatio;
        bestMode = mode;
      }
    }

    return bestMode;
  }

  // Picks a mode at random, weighted by its hit ratio (miss ratio when inverted) raised to the given exponent.
  public int decideMode(int exponent) {
    double total = 0.0;
    double[] weights = new double[numModes];

    for (int mode = 0; mode < numModes; mode++) {
      if (invert)
        weights[mode] = 1.0 - getHitRatio(mode);
      else
        weights[mode] = getHitRatio(mode);

      // Exponent 0 makes every weight 1, giving a uniform pick; ratios 0.5 and 0.25 with exponent
      // 2 give weights 0.25 and 0.0625, choosing the first mode 80% of the time.
      double product = 1;
      for (int k = 0; k < exponent; k++)
        product *= weights[mode];

      weights[mode] = product;
      total += weights[mode];
    }

    double pick = BotMath.random.nextDouble() * total;
    double cumulative = 0.0;
    for (int mode = 0; mode < numModes; mode++) {
      cumulative += weights[mode];
      if (pick <= cumulative)
        return mode;
    }
    return numModes - 1;
  }
}
