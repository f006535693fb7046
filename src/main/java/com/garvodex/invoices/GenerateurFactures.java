/*
 * Reads one JSON invoice model and writes N invoices into an output folder, N being the optional
 * third argument. For each index i it opens facture-i.xml and writes the GEDI and DL_DOCUMENT
 * headers. A new LayoutAleatoire then draws the page and writes its zones into the same XML
 * writer, after which the XML is ended and facture-i.pdf is saved.
 */
package com.garvodex.invoices;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvodex.invoices.data.model.InvoiceModel;
import com.garvodex.invoices.layout.LayoutAleatoire;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Lit un modèle de facture et écrit autant de factures, chacune dans sa mise en page aléatoire :
 * facture-N.pdf et sa vérité terrain GEDI facture-N.xml.
 */
public class GenerateurFactures {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage : GenerateurFactures <modele.json> <dossier de sortie> [nombre]");
			return;
		}
		InvoiceModel model = new ObjectMapper().readValue(new File(args[0]), InvoiceModel.class);
		File dossier = new File(args[1]);
		dossier.mkdirs();
		// Defaults to one invoice. A non-numeric count throws NumberFormatException, and zero or
		// less writes nothing.
		int nombre = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		for (int i = 1; i <= nombre; i++) {
			String pdf = "facture-" + i + ".pdf";
			try (PDDocument document = new PDDocument(); OutputStream xml = new FileOutputStream(new File(dossier, "facture-" + i + ".xml"))) {
				XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(xml, "UTF-8");
				writer.writeStartDocument("UTF-8", "1.0");
				writer.writeStartElement("GEDI");
				writer.writeDefaultNamespace("http://lamp.cfar.umd.edu/media/projects/GEDI/");
				writer.writeAttribute("GEDI_version", "2.4");
				writer.writeStartElement("DL_DOCUMENT");
				writer.writeAttribute("src_docID", pdf);
				writer.writeAttribute("NrOfPages", "1");
				// The headers must already be open, because the layout writes its content inside
				// DL_DOCUMENT.
				new LayoutAleatoire().builtInvoice(model, document, writer);
				// Closes every element still open, DL_DOCUMENT and GEDI included.
				writer.writeEndDocument();
				writer.close();
				document.save(new File(dossier, pdf));
			}
		}
	}
}
