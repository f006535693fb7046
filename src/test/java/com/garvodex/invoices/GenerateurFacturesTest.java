/*
 * Runs the command-line entry point end to end on the sample model and checks each PDF and its
 * GEDI XML. It also checks that the usage message is printed when the output folder is missing.
 */
package com.garvodex.invoices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class GenerateurFacturesTest {

	/**
	 * The company name, a product description and the with-tax total. The decimal comma means the
	 * sample model is not in English.
	 */
	static final List<String> ATTENDUS = List.of("Atelier Dupont SARL", "Pétrin inox 40 L", "1902,61 €");

	@Test
	void genereUnPdfEtSaVeriteTerrainParFacture(@TempDir Path dossier) throws Exception {
		// The path is relative to the working directory, so the sample model must be reachable
		// from where the tests run.
		GenerateurFactures.main(new String[]{"exemple/modele.json", dossier.toString(), "3"});
		for (int i = 1; i <= 3; i++) {
			try (PDDocument document = PDDocument.load(dossier.resolve("facture-" + i + ".pdf").toFile())) {
				assertEquals(1, document.getNumberOfPages());
				assertEquals(PDRectangle.A4.getHeight(), document.getPage(0).getMediaBox().getHeight());
				String texte = new PDFTextStripper().getText(document);
				ATTENDUS.forEach(attendu -> assertTrue(texte.contains(attendu), attendu));
			}
			Element page = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(dossier.resolve("facture-" + i + ".xml").toFile()).getElementsByTagName("DL_PAGE").item(0);
			// A4 at 300 dpi: 595.28 × 300 / 72 ≈ 2480 and 841.89 × 300 / 72 ≈ 3508, the same scale
			// SimpleTextBox uses for its zones.
			assertEquals("2480", page.getAttribute("width"));
			assertEquals("3508", page.getAttribute("height"));
			NodeList zones = page.getElementsByTagName("DL_ZONE");
			List<String> contenus = new ArrayList<>();
			for (int z = 0; z < zones.getLength(); z++) {
				contenus.add(((Element) zones.item(z)).getAttribute("contents"));
			}
			// Each expected string must be the whole contents of one zone, that is, one text line.
			assertTrue(contenus.containsAll(ATTENDUS), contenus.toString());
		}
	}

	@Test
	void afficheLUsageSansDossierDeSortie() throws Exception {
		PrintStream sortie = System.out;
		ByteArrayOutputStream affiche = new ByteArrayOutputStream();
		System.setOut(new PrintStream(affiche, true, "UTF-8"));
		try {
			GenerateurFactures.main(new String[]{"exemple/modele.json"});
		}
		finally {
			// System.out is restored even if main throws, so later tests still print normally.
			System.setOut(sortie);
		}
		// Since . does not match a line break, the output must be exactly one usage line ended by
		// println's separator.
		assertTrue(affiche.toString("UTF-8").matches("usage : .*\\R"), affiche.toString("UTF-8"));
	}
}
