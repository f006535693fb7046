/*
 * Checks the totals the sample model derives against hand-computed cents.
 */
package com.garvodex.invoices.data.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

class InvoiceModelTest {

	@Test
	void calculeLesTotauxEtLaTvaParTauxDepuisLesLignes() throws Exception {
		InvoiceModel model = new ObjectMapper().readValue(new File("exemple/modele.json"), InvoiceModel.class);
		assertEquals(1595.80, model.getTotalBeforeTax());
		// 5,5 % de 85,20 donne 4,686 : la TVA de chaque taux est arrondie au centime
		assertEquals(Map.of(5.5, 4.69, 20.0, 302.12), model.getVatByRate());
		// This is 4.69 plus 302.12, where 302.12 is 20 % of the other base, 1510.60. Exact double
		// equality holds because every figure passes through arrondi.
		assertEquals(306.81, model.getTotalVat());
		assertEquals(1902.61, model.getTotalWithTax());
	}
}
