/*
 * Plain JUnit tests of StringHelper's phone and capitalisation formatting, needing no Android
 * runtime.
 */
package br.com.brivoro.timtorcedor.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringHelperTest {

	@Test
	public void formatPhoneNumberKeepsDigitsAndDropsLeadingZero() {
		assertEquals("11987654321", StringHelper.formatPhoneNumber("(11) 98765-4321"));
		// Non-digits go, then one leading zero: "(011) 98765-4321" becomes 011987654321, then
		// 11987654321.
		assertEquals("11987654321", StringHelper.formatPhoneNumber("(011) 98765-4321"));
	}

	@Test
	public void upperCaseSentenceTakesRunsOfSpaces() {
		assertEquals("Atlético  Mineiro", StringHelper.upperCaseSentenceWithSpace(" atlético  MINEIRO"));
		assertEquals("AtléticoMineiro", StringHelper.upperCaseSentence("atlético  mineiro"));
	}

	@Test
	public void styledPhoneNumberSplitsDddAndNumber() {
		assertEquals("11 98765-4321", StringHelper.styledPhoneNumber("011987654321"));
		// The first two digits are the area code and the hyphen goes before the last four, so
		// eight digits give 8765-4321.
		assertEquals("21 8765-4321", StringHelper.styledPhoneNumber("(21) 8765-4321"));
	}
}
