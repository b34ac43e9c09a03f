package jp.ralvovik.v2.ui.newchart.technical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The window iterators the indicators walk the closes with: ForwardIt from the oldest bar,
 * ReverseIt from the newest, each limited to one period by init.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceWindowIteratorTest {

	static final List<Double> CLOSES = Arrays.asList(1.0, 2.0, 4.0, 8.0, 16.0);

	static List<Double> drain(Iterator<Double> it) {
		List<Double> out = new ArrayList<Double>();
		while (it.hasNext()) {
			out.add(it.next());
		}
		return out;
	}

	@Test
	public void forwardWindowsCoverExactlyOnePeriodFromTheOffset() {
		ForwardIt<Double> it = new ForwardIt<Double>(CLOSES);
		assertEquals(CLOSES, drain(it));

		// 3-bar moving average, one window per start 0..2: (1+2+4)/3, (2+4+8)/3, (4+8+16)/3
		double[] expected = {7.0 / 3, 14.0 / 3, 28.0 / 3};
		for (int offset = 0; offset <= 2; offset++) {
			it.init(offset, 3);
			double sum = 0;
			int n = 0;
			while (it.hasNext()) {
				sum += it.next();
				n++;
			}
			assertEquals(3, n);
			assertEquals(expected[offset], sum / 3, 1e-12);
		}
		it.init(2, 0);
		assertFalse(it.hasNext());
	}

	@Test
	public void reverseWindowsCountBackFromTheNewestBar() {
		ReverseIt<Double> it = new ReverseIt<Double>(CLOSES);
		assertEquals(Arrays.asList(16.0, 8.0, 4.0, 2.0, 1.0), drain(it));

		it.init(0, 3);
		assertEquals(Arrays.asList(16.0, 8.0, 4.0), drain(it));
		it.init(3, 2);
		assertEquals(Arrays.asList(2.0, 1.0), drain(it));
	}
}
