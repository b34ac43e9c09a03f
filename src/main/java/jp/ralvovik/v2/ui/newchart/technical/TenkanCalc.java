/*
 * Marks tops and bottoms in a price series and returns one entry per marked position for the
 * chart. calcTenkan works in three passes. A 21-stick window marks each stick whose high or low is
 * that window's extreme. A six-entry look-back then clears candidates beaten by a more extreme one
 * at a lower index. Finally an UP/DOWN state walk keeps only the most extreme top or bottom of
 * each run. Candidate holds a stick's time with either a high or a low, zipBottomPeakList pairs
 * the two candidate lists by index, and calculate wraps the result in a single Result.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 天底計算<br>
 */
public class TenkanCalc extends TechCalculator {

    /**
     * The first pass compares index with index + 20, so each window spans 21 sticks; a list
     * shorter than 20 sticks gives an empty result.
     */
    private final int slidingRange = 20; // 判断用日足幅 (20期間)
    /**
     * Each back-step check looks at the candidate itself and the five lower indexes, six entries
     * in all, or fewer near index 0.
     */
    private final int backStepRange = 5; // 1つ手前まで戻るための幅

    /**
     * 底打計算<br>
     * TB：底配列, TH：天井配列<br>
     * @param olhcList
     */
    private List<PriceBounds> calcTenkan(List<PriceBounds> olhcList) {
        if (olhcList.size() < slidingRange) {
            return new ArrayList<>(); // 処理対象が20期間に満たない場合は処理しない
        }

        List<Candidate> thList = new ArrayList<>();
        List<Candidate> tbList = new ArrayList<>();
        // One shared all-null Candidate fills every unmarked position; later passes test its null
        // high and low.
        Candidate emptyCandidate = new Candidate(null, null, null);

        // 起点計算  各期間の天井起点 / 底起点を決定
        FixedDecimal topPricePeriod = new FixedDecimal(0, 10000L);
        // topPricePeriod and bottomPricePeriod seed each window's running low and high, and are
        // also the values a repeated extreme is reset to.
        FixedDecimal bottomPricePeriod = new FixedDecimal(0, -10000L);
        FixedDecimal preBLowPrice = topPricePeriod;
        FixedDecimal preBHighPrice = bottomPricePeriod;
        // Highest index whose 21-stick window fits. For example, 25 sticks give start 4 and
        // windows beginning at 4, 3, 2, 1 and 0; exactly 20 sticks give start -1, and nothing is
        // marked.
        int start = olhcList.size() - slidingRange - 1;

            /* 20期間毎に底起点・天井起点を判定。上から走査してくる (index数値は小さくなる)
                計算値が現在の日足の値の場合には起点として採用する */
        for (int index = start; index >= 0; index--) {
            // Running extremes restart for every window, and a stick with a null bound is skipped
            // for that bound.
            FixedDecimal bLowPrice = topPricePeriod;
            FixedDecimal bHighPrice = bottomPricePeriod;
            // loop 20期間内
            for (int i = index + slidingRange; i >= index; i--) {
                if (olhcList.get(i).upperBound != null) {
                    // highPrice設定(slidingPeriod期間で天井値を検索し保持する)
                    if (olhcList.get(i).upperBound.compareValue(bHighPrice) > 0) {
                        bHighPrice = olhcList.get(i).upperBound;
                    }
                }
                if (olhcList.get(i).lowerBound != null) {
                    // lowPrice設定(slidingPeriod期間で底値を検索し保持する)
                    if (olhcList.get(i).lowerBound.compareValue(bLowPrice) < 0) {
                        bLowPrice =  olhcList.get(i).lowerBound;
                    }
                }
            }
            // 直前の底値と同じ場合には起点にしない
            if (preBLowPrice.compareValue(bLowPrice) == 0) {
                // 同じ値の場合に初期値に変換
                bLowPrice = topPricePeriod;
            } else {
                // 最新値置き換え
                preBLowPrice = bLowPrice;
            }
            // When the window low repeats the previous window's low, the stick at index is not
            // marked; otherwise it becomes a bottom candidate only if its own low equals the
            // window low.
            if (olhcList.get(index).lowerBound != null) {
                if (bLowPrice.compareValue(olhcList.get(index).lowerBound) == 0) {
                    tbList.add(new Candidate(olhcList.get(index).date, null, olhcList.get(index).lowerBound));
                } else {
                    tbList.add(emptyCandidate);
                }
            } else {
                tbList.add(emptyCandidate);
            }

            // 同じ値の場合に初期値に変換
            if (preBHighPrice.compareValue(bHighPrice) == 0) {
                // Highs follow the mirrored rule: a repeated window high leaves this stick
                // unmarked as a peak.
                bHighPrice = bottomPricePeriod;
            } else {
                // 最新値置き換え
                preBHighPrice = bHighPrice;
            }
            // 天井値の起点を求める
            if (olhcList.get(index).upperBound != null) {
                if ( bHighPrice.compareValue(olhcList.get(index).upperBound) == 0 ) {
                    thList.add(new Candidate(olhcList.get(index).date, olhcList.get(index).upperBound, null));
                } else {
                    thList.add(emptyCandidate);
                }
            } else {
                thList.add(emptyCandidate);
            }
        }

        // リストを反転する（元のリストと同じ並びに戻す）
        Collections.reverse(thList);
        // Candidates were appended from the highest index down, so after reversing, position k of
        // both lists belongs to stick k, and each list has start + 1 entries.
        Collections.reverse(tbList);

        // 市場起点計算   山、底の時間の始まり、終わりを決定する
            /*
            thList back step計算
            後ろから比較。指定の幅から戻って底値を見て、その底値が今の底値と等しい場合は底とする。 */
        for (int i = thList.size() - 1; i >= 0; i--) {
            // This pass walks from the last entry down and only clears entry i, while each window
            // reads indexes i and below, so every window still sees the first-pass candidates.
            FixedDecimal bHighPricePeriod = bottomPricePeriod;
            FixedDecimal lowPricePeriod = topPricePeriod;

            int end = i - backStepRange;
            if (end >= 0) {
                for (int j = i; j >= end; j--) {
                    if (thList.get(j).high != null){
                        if (thList.get(j).high.compareValue(bHighPricePeriod) >= 0) {
                            bHighPricePeriod = thList.get(j).high;
                        }
                    }
                    if (tbList.get(j).low != null) {
                        if (tbList.get(j).low.compareValue(lowPricePeriod) < 0) {
                            lowPricePeriod = tbList.get(j).low;
                        }
                    }
                }
            } else {
                for (int k = i; k >= 0; k--) {
                    if (thList.get(k).high != null){
                        if (thList.get(k).high.compareValue(bHighPricePeriod) >= 0 ) {
                            bHighPricePeriod = thList.get(k).high;
                        }
                    }
                    if (tbList.get(k).low != null) {
                        if (tbList.get(k).low.compareValue(lowPricePeriod) < 0) {
                            lowPricePeriod = tbList.get(k).low;
                        }
                    }
                }
            }
            // 同じ値なら山判定
            if (thList.get(i).high != null) {
                // A peak survives only if it equals the highest high in its window; for example, a
                // high of 110 at i and 112 at i - 3 clears the entry at i.
                if (bHighPricePeriod.compareValue(thList.get(i).high) != 0) {
                    thList.set(i, emptyCandidate);
                }
            }
            // 同じ値なら底判定
            if (tbList.get(i).low != null) {
                // Bottoms mirror this: a lower low within the five lower indexes clears the bottom
                // at i.
                if (lowPricePeriod.compareValue(tbList.get(i).low) != 0) {
                    tbList.set(i, emptyCandidate);
                }
            }
        }

        // 市場起点計算  山底、底打、天底、あるべきデータ部分のみ残す
        // 上からループし山底値のみを残す。
        Mode mode = Mode.INITIAL;
        // Zero start values mark that no trend is held yet; the first position, walking down, that
        // holds a peak or bottom picks the starting trend.
        FixedDecimal currentMarketBottom = FixedDecimal.ZERO;
        FixedDecimal currentMarketPeek = currentMarketBottom;

        int uPointer = 0; // アップトレンドで現在の底の位置
        int dPointer = 0; // ダウントレンドで現在の天井の位置

        // Walks from the highest index down. UP tracks the lowest bottom of the current run at
        // uPointer, DOWN tracks the highest peak at dPointer, and each state clears the weaker
        // candidates it passes.
        for (int i = thList.size() -1; i >= 0; i--) {
            switch (mode) {
                case INITIAL:
                    // 初期状態ならトレンドを設定
                    if(currentMarketBottom.compareValue(FixedDecimal.ZERO) == 0
                        && currentMarketPeek.compareValue(FixedDecimal.ZERO) == 0) {
                        // If this index holds both a peak and a bottom, UP wins because it is set
                        // last, and the break below then clears both entries.
                        if (thList.get(i).high != null) {
                            mode = Mode.DOWN;
                            dPointer = i;
                            currentMarketPeek = thList.get(i).high;
                        }
                        if (tbList.get(i).low != null) {
                            mode = Mode.UP;
                            uPointer = i;
                            currentMarketBottom = tbList.get(i).low;
                        }
                        if (thList.get(i).high == null || tbList.get(i).low == null) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    break;
                case DOWN:
                    // Example: holding a peak of 105 at dPointer 30, a peak of 110 alone at index
                    // 28 clears entry 30 and becomes the held peak; a later peak of 108 at 27 is
                    // cleared.
                    if (thList.get(i).high != null && thList.get(i).high.compareValue(currentMarketPeek) > 0 && tbList.get(i).low == null) {
                        thList.set(dPointer, emptyCandidate);
                        dPointer = i;
                        currentMarketPeek = thList.get(i).high;
                    } else if (thList.get(i).high != null && thList.get(i).high.compareValue(currentMarketPeek) <= 0 ) {
                        thList.set(i, emptyCandidate);
                    }
                    // 底の日足が存在する場合はトレンドを切り替える
                    if (tbList.get(i).low != null && thList.get(i).high == null) {
                        // A bottom with no peak on the same stick ends the down run and starts
                        // tracking bottoms from here.
                        mode = Mode.UP;
                        uPointer = i;
                        currentMarketBottom = tbList.get(i).low;
                    }
                    // Only an index with both marks reaches the break and is cleared after the
                    // switch.
                    if (thList.get(i).high == null || tbList.get(i).low == null) {
                        continue;
                    }
                    break;
                case UP:
                    // 現在の底値より低い底があれば前の底を消し、次回の比較対象にする。そうでなければその底を消す
                    if (tbList.get(i).low != null && tbList.get(i).low.compareValue(currentMarketBottom) < 0 && thList.get(i).high == null) {
                        // The held bottom is replaced only by a strictly lower one on a stick
                        // without a peak; equal or higher bottoms are cleared.
                        tbList.set(uPointer, emptyCandidate);
                        uPointer = i;
                        currentMarketBottom = tbList.get(i).low;
                    } else if (tbList.get(i).low != null && tbList.get(i).low.compareValue(currentMarketBottom) >= 0) {
                        tbList.set(i, emptyCandidate);
                    }
                    // 山の日足が存在する場合はトレンドを切り替える
                    if (thList.get(i).high != null && tbList.get(i).low == null ) {
                        // A peak alone on a stick starts a down run that tracks peaks from here.
                        mode = Mode.DOWN;
                        dPointer = i;
                        currentMarketPeek = thList.get(i).high;
                    }
                    if (thList.get(i).high == null || tbList.get(i).low == null) {
                        continue;
                    }
                    break;
                default:
                    continue;
            }
            // 山と底が同じ日足にある場合は両方消す
            thList.set(i, emptyCandidate);
            // Reached only through break, that is, when both marks sat on this stick, so neither
            // is kept.
            tbList.set(i, emptyCandidate);
        }

        List<PriceBounds> result = new ArrayList<>();
        // Unmarked positions add null rather than being skipped; a bottom-only position becomes a
        // PriceBounds built from the bottom and its time, and a peak-only position is built
        // likewise from the peak.
        for(BottomPeak bp : zipBottomPeakList(tbList, thList)) {
            if (bp.bottom == null && bp.peak == null) {
                result.add(null); // 天底なし
            }else if (bp.bottom != null && bp.peak == null){
                result.add(new PriceBounds(bp.btime, null, null, bp.bottom, null, 0L));
            } else if (bp.bottom == null && bp.peak != null) {
                result.add(new PriceBounds(bp.ptime, null, bp.peak, null, null, 0L));
            }
        }
        return result;
    }

    /**
     * Pairs entries by index up to the shorter list; calcTenkan passes two lists of equal length.
     */
    private List<BottomPeak> zipBottomPeakList (List<Candidate> botList, List<Candidate> ptList) {
        List<BottomPeak> ret = new ArrayList<>();
        int listLen = (botList.size() < ptList.size())? botList.size() : ptList.size();
        for(int i=0; i<listLen; i++){
            BottomPeak bp = new BottomPeak();
            bp.ptime = ptList.get(i).logTime;
            bp.btime = botList.get(i).logTime;
            bp.peak = ptList.get(i).high;
            bp.bottom = botList.get(i).low;
            ret.add(bp);
        }
        return ret;
    }

    @Override
    public List<Result> calculate(List<PriceBounds> sticks, SymbolInfo symbolInfo) {
        // The whole calcTenkan output becomes the single Result in the list.
        return Arrays.asList(
                Result.forP4(calcTenkan(sticks))
        );
    }

    /**
     * Candidate for one stick: a peak sets high, a bottom sets low, and the other stays null;
     * all-null means no mark.
     */
    public class Candidate {
        DateTime logTime;
        FixedDecimal high;
        FixedDecimal low;
        public Candidate(DateTime logTime, FixedDecimal high, FixedDecimal low) {
            this.logTime = logTime;
            this.high = high;
            this.low = low;
        }
    }

    public enum Mode {
        /**
         * 初期
         * */
        INITIAL,
        /**
         * 右肩上がり (底を起点に追跡)
         */
        UP,
        /**
         * 右肩下がり (天井を起点に追跡)
         */
        DOWN;
    }

    /**
     * Holds the bottom and peak of one position with their separate times, as zipped from the two
     * candidate lists.
     */
    public class BottomPeak {
        FixedDecimal bottom;
        DateTime btime;
        FixedDecimal peak;
        DateTime ptime;

        private BottomPeak() {}
    }
}
