/*
 * Builds footer and address blocks directly, after setting by hand the static context they read
 * from LayoutAleatoire, and checks where they are placed.
 */
package com.garvodex.invoices.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvodex.invoices.data.model.InvoiceModel;
import com.garvodex.invoices.element.ElemAlea.FooterEntreprise;
import com.garvodex.invoices.element.ElemAlea.LivraisonFacturation;
import com.garvodex.invoices.layout.LayoutAleatoire;

import java.awt.Color;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;

class ElemAleaTest {

	@Test
	void placeLePiedDePageEtLesAdressesSelonLeurDisposition() throws Exception {
		// Elements read these statics in their constructors, so they are assigned before any
		// element is built.
		LayoutAleatoire.MODEL = new ObjectMapper().readValue(new File("exemple/modele.json"), InvoiceModel.class);
		LayoutAleatoire.FONTS_SELECT = new PDFont[]{PDType1Font.HELVETICA, PDType1Font.HELVETICA_BOLD, PDType1Font.HELVETICA_OBLIQUE};
		LayoutAleatoire.taillePolice = 10;
		LayoutAleatoire.PAGE = new PDPage(PDRectangle.A4);
		LayoutAleatoire.MARGE = 40;
		// centrage 0, 1, 2 : le bord gauche, le milieu ou le bord droit en x
		for (int centrage = 0; centrage < 3; centrage++) {
			// Built at x 0 and then translated by 300, so the check also covers translate moving x
			// together with the lines.
			FooterEntreprise footer = new FooterEntreprise(0, 50, 5, centrage);
			footer.translate(300, 0);
			PDRectangle box = footer.getBoundingBox();
			assertEquals(300, box.getLowerLeftX() + box.getWidth() * centrage / 2, 0.01);
			// Five lines hanging down from y 50 must stay above the page bottom.
			assertTrue(box.getLowerLeftY() > 0);
		}
		LivraisonFacturation deuxCotes = new LivraisonFacturation(40, 600, Color.BLACK, Color.BLACK, null, 0);
		assertEquals(PDRectangle.A4.getWidth() - 40, deuxCotes.getBoundingBox().getUpperRightX(), 0.01);
		// In mode 0 the gap is whatever the page leaves; with the sample addresses it is asserted
		// to exceed 120 points.
		assertTrue(deuxCotes.getEspace() > 120);
		LivraisonFacturation aGauche = new LivraisonFacturation(40, 600, Color.BLACK, Color.BLACK, null, 1);
		// Mode 1 places the billing block exactly 20 points after the delivery block.
		assertEquals(20, aGauche.getEspace(), 0.01);
	}
}
