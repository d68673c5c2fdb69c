/*
 * Checks the two mappings of MySectionIndexer, between a section index and its first row and
 * between a row and its section. The indexer is built from section names and per-section row
 * counts. Sections with no rows map to -1, and so does any index outside the list.
 */
package com.zalnelix.phone.android.makeupsecond.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The A–Z lists: each letter's first row, each row's letter; empty letters and rows outside the list give -1. */
public class MySectionIndexerTest {

	@Test
	public void mapsSectionsToRowsAndBack() {
		// The counts 2, 0, 3, 1 give A rows 0 to 1, B none, C rows 2 to 4 and D row 5, so the list
		// has six rows. The asserts below follow from this: B gives -1, C starts at 2, D at 5, and
		// both row 6 and row -1 give -1.
		MySectionIndexer indexer = new MySectionIndexer(new String[] { "A", "B", "C", "D" }, new int[] { 2, 0, 3, 1 });
		assertEquals(0, indexer.getPositionForSection(0));
		assertEquals(-1, indexer.getPositionForSection(1));
		assertEquals(2, indexer.getPositionForSection(2));
		assertEquals(5, indexer.getPositionForSection(3));
		assertEquals(-1, indexer.getPositionForSection(4));

		assertEquals(0, indexer.getSectionForPosition(1));
		assertEquals(2, indexer.getSectionForPosition(2));
		assertEquals(2, indexer.getSectionForPosition(4));
		assertEquals(3, indexer.getSectionForPosition(5));
		assertEquals(-1, indexer.getSectionForPosition(6));
		assertEquals(-1, indexer.getSectionForPosition(-1));
	}
}
