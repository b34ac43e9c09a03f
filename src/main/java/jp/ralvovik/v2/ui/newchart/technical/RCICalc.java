/*
 * Computes the rank correlation index for three window lengths: Spearman's correlation between
 * each bar's position in iteration order and the rank of its close, scaled to −100..100. calculate
 * calls rci once per span. rci leaves window iteration to CalcUtil.periodIt with a
 * CalcForwardAdapter and collects the values, while rankCorrelation ranks one window using
 * RankNode and PriceRank as working records.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.SymbolInfo;
import app.trading.PriceBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RCI
 */
public class RCICalc extends TechCalculator {
    public RCICalc(int shortSpan, int midSpan, int longSpan) {
        this.shortSpan = shortSpan;
        this.midSpan = midSpan;
        this.longSpan = longSpan;
    }

    private int shortSpan;
    private int midSpan;
    private int longSpan;

    private List<CDecimal> rci(List<PriceBounds> data, int span) {
        ForwardIt it = new ForwardIt<>(data);
        Iterator<CDecimal> _it = CalcUtil.periodIt(data, span, 0, new CalcForwardAdapter(it, span, 2));
        return CommonUtils.iteratorToList(_it);
    }

    /**
     * seq1 holds each bar's 1-based position in iteration order.
     */
    public static CDecimal rankCorrelation(ForwardIt it, int span, int count, PriceBounds logt){
        it.init(count, span);
        ArrayList<RankNode> price_data = new ArrayList<RankNode>(span);

        Double k1 = 1.0;
        while (it.hasNext()) {
            PriceBounds tmp = (PriceBounds) it.next();
            price_data.add(new RankNode(k1, 0, tmp.closeRate));
            k1++;
        }

        //終値の高い順に降順でソート
        Collections.sort(
                price_data,
                new Comparator<RankNode>() {
                    @Override
                    public int compare(RankNode o1, RankNode o2) {
                        // Sorts by descending close; tied closes are averaged below, so their
                        // order after sorting does not matter.
                        return Double.compare(o1.fclose, o2.fclose) * -1;
                    }
                }
        );

        k1 = 1.0;
        for (RankNode rankNode : price_data) {
            rankNode.seq2 = k1;
            k1++;
        }

        Map<Double, PriceRank> hashTable = new HashMap<Double, PriceRank>();

        //ランクが被った場合は平均値で求める
        for (RankNode rankNode : price_data) {

            // Groups equal closes; e.g. closes 12, 12 and 10 get ranks 1, 2 and 3, and both 12s
            // then use (1 + 2) / 2 = 1.5.
            PriceRank priceRank = hashTable.get(rankNode.fclose);
            if (priceRank == null) {
                priceRank = new PriceRank();

                hashTable.put(rankNode.fclose, priceRank);
            }

            priceRank.num++;
            priceRank.sumSeq += rankNode.seq2;
        }

        for(PriceRank value : hashTable.values()){
            value.result = value.sumSeq / value.num;
        }

        double k2 = 0;
        for (RankNode rankNode : price_data) {
            double tmp = hashTable.get(rankNode.fclose).result;
            k2 += (rankNode.seq1 - tmp) * (rankNode.seq1 - tmp);
        }

        // Applies (1 − 6Σd² / (n(n²−1))) × 100 with n = span: closes 12, 11, 10 in iteration order
        // give Σd² = 0 and 100, while 10, 11, 12 give 8 and −100. A span of 1 makes the divisor 0
        // and the result NaN.
        return CDecimal.create((1.0 - ((6.0 * k2) / ((span * span - 1) * span))) * 100.0, 3);
    }

    public static class RankNode {
        double seq1;
        double seq2;
        double fclose;

        public RankNode(double a, double b, double c) {
            seq1 = a; seq2 = b; fclose = c;
        }
    }

    /**
     * num counts the bars sharing a close, sumSeq adds their ranks, and result is their mean rank.
     */
    public static class PriceRank {
        public int num;
        public double sumSeq;
        public double result;
    }

    @Override
    public List<Result> calculate(List<PriceBounds> records, SymbolInfo si) {
        List<CDecimal> rciShort = rci(records, shortSpan);
        List<CDecimal> rciMid = rci(records, midSpan);
        List<CDecimal> rciLong = rci(records, longSpan);
        List<Result> result = Arrays.asList(
                Result.apply(rciShort),
                Result.apply(rciMid),
                Result.apply(rciLong)
        );
        return result;
    }
}
