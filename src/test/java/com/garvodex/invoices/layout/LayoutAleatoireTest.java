/*
 * Drives LayoutAleatoire on the sample model and inspects the operators it writes into the page
 * content stream. It checks for grey fills after forced background choices, for light text over a
 * dark fill, that the document can still be saved after a block fails, and for English labels when
 * lang is en.
 */
package com.garvodex.invoices.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garvodex.invoices.data.model.InvoiceModel;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class LayoutAleatoireTest {

	static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * The XML goes to a discarded StringWriter; the caller owns and closes the returned document.
	 */
	static PDDocument facture(LayoutAleatoire layout, InvoiceModel model) throws Exception {
		PDDocument document = new PDDocument();
		layout.builtInvoice(model, document, XMLOutputFactory.newInstance().createXMLStreamWriter(new StringWriter()));
		return document;
	}

	static List<Object> jetons(PDDocument document) throws Exception {
		// Parses the first page's content stream into operands and operators, in drawing order.
		PDFStreamParser parser = new PDFStreamParser(document.getPage(0));
		parser.parse();
		return parser.getTokens();
	}

	// Compte les rectangles remplis de la page, en vérifiant que leur couleur est un gris
	static int remplissagesGris(PDDocument document) throws Exception {
		List<Object> jetons = jetons(document);
		int remplissages = 0;
		for (int i = 0; i < jetons.size(); i++) {
			// "f" fills the current path, so each occurrence counts as one filled rectangle.
			if (jetons.get(i) instanceof Operator op && op.getName().equals("f")) {
				remplissages++;
				// r g b sc x y l h re f
				assertTrue(jetons.get(i - 9).equals(jetons.get(i - 8)) && jetons.get(i - 8).equals(jetons.get(i - 7)), jetons.subList(i - 9, i).toString());
			}
		}
		return remplissages;
	}

	@Test
	void remplitLesBlocsEncadresDuFondChoisi() throws Exception {
		InvoiceModel model = JSON.readValue(new File("exemple/modele.json"), InvoiceModel.class);
		// A new layout is expected to draw no filled rectangle at all.
		try (PDDocument sansFond = facture(new LayoutAleatoire(), model)) {
			assertEquals(0, remplissagesGris(sansFond));
		}
		LayoutAleatoire layout = new LayoutAleatoire();
		// Un appel sur deux ne choisit pas de fond : après quarante, un gris est choisi
		for (int i = 0; i < 40; i++) {
			// Only the effect of these calls on the layout's state matters; their return values
			// are ignored.
			layout.couleurFond(Color.BLACK);
		}
		try (PDDocument avecFond = facture(layout, model)) {
			assertTrue(remplissagesGris(avecFond) > 0);
		}
	}

	@Test
	void ecritEnClairSurUnFondSombre() throws Exception {
		InvoiceModel model = JSON.readValue(new File("exemple/modele.json"), InvoiceModel.class);
		// Un fond choisi est sombre une fois sur deux
		for (int essai = 0; essai < 100; essai++) {
			LayoutAleatoire layout = new LayoutAleatoire();
			for (int i = 0; i < 40; i++) {
				layout.couleurFond(Color.BLACK);
			}
			try (PDDocument document = facture(layout, model)) {
				List<Object> jetons = jetons(document);
				// The first fill on the page; its red operand sits nine tokens before it.
				int f = jetons.indexOf(Operator.getOperator("f"));
				// A red component of at most one half counts as a dark background.
				if (((COSNumber) jetons.get(f - 9)).floatValue() <= .5f) {
					// r g b sc x y Td (texte) Tj : la police est claire (blanc, gris clair ou rouge)
					int tj = jetons.indexOf(new COSString("Adresse de livraison")) + 1;
					// Light means a red component above 0.7, read eight tokens before the Tj.
					assertTrue(((COSNumber) jetons.get(tj - 8)).floatValue() > .7f, jetons.subList(tj - 8, tj).toString());
					return;
				}
			}
		}
		throw new AssertionError("aucun fond sombre");
	}

	@Test
	void fermeLeFluxDeLaPageQuandUnBlocEchoue() throws Exception {
		ObjectNode json = (ObjectNode) JSON.readTree(new File("exemple/modele.json"));
		((ObjectNode) json.get("products").get(0)).put("description", "Ωmega");
		// Try-with-resources closes the document even though building fails partway.
		try (PDDocument document = new PDDocument()) {
			// Les polices standard n'ont pas de glyphe pour Ω
			assertThrows(IllegalArgumentException.class, () -> new LayoutAleatoire().builtInvoice(JSON.treeToValue(json, InvoiceModel.class), document,
					XMLOutputFactory.newInstance().createXMLStreamWriter(new StringWriter())));
			// Saving after the exception checks that the document is still usable.
			document.save(new ByteArrayOutputStream());
		}
	}

	@Test
	void ecritLesLibellesEnAnglaisPourLangEn() throws Exception {
		ObjectNode json = (ObjectNode) JSON.readTree(new File("exemple/modele.json"));
		// Only this field changes, so any difference comes from the language switch alone.
		json.put("lang", "en");
		try (PDDocument document = facture(new LayoutAleatoire(), JSON.treeToValue(json, InvoiceModel.class))) {
			String texte = new PDFTextStripper().getText(document);
			assertTrue(texte.contains("Delivery address") && texte.contains("Billing address") && texte.contains("Total with tax"), texte);
			// English formatting uses a decimal point.
			assertTrue(texte.contains("1902.61 €"), texte);
			// Both French address titles contain this word, so its absence shows that no French
			// title remains.
			assertFalse(texte.contains("Adresse"), texte);
		}
	}
}
