package com.garvodex.invoices.layout;

import com.garvodex.invoices.data.model.InvoiceModel;

import javax.xml.stream.XMLStreamWriter;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Dessine une facture sur une nouvelle page du document et écrit sa vérité terrain GEDI.
 */
public interface InvoiceLayout {

	/**
	 * Called with GEDI and DL_DOCUMENT open on the writer; the caller closes them and saves the
	 * document.
	 */
	void builtInvoice(InvoiceModel model, PDDocument document, XMLStreamWriter writer) throws Exception;
}
