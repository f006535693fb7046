package com.garvodex.invoices.element.textbox;

import static com.garvodex.invoices.layout.LayoutAleatoire.PAGE;

import com.garvodex.invoices.element.ElemAlea;

import java.awt.Color;
import java.io.IOException;

import javax.xml.stream.XMLStreamWriter;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * Une ligne de texte, sur un rectangle de colFond quand il n'est pas nul, et sa zone GEDI.
 */
public class SimpleTextBox extends ElemAlea {

	private final PDFont font;
	private final float size;
	private final String text;
	private final Color color;

	public SimpleTextBox(PDFont font, float size, float x, float y, String text, Color color, Color colFond) throws IOException {
		// A single line has no frame, only the optional background.
		super(x, y, null, colFond);
		this.font = font;
		this.size = size;
		this.text = text;
		this.color = color;
		// Width in points, from font units per thousand. Text the font cannot encode can throw
		// IllegalArgumentException here, before anything is drawn.
		largeur = font.getStringWidth(text) / 1000 * size;
		hauteur = hauteurTexte(font, size);
	}

	@Override
	public void build(PDPageContentStream contentStream, XMLStreamWriter writer) throws Exception {
		// The background is drawn first, then the text over it.
		super.build(contentStream, writer);
		contentStream.beginText();
		contentStream.setFont(font, size);
		contentStream.setNonStrokingColor(color);
		// La ligne de base est sous le haut de la boîte de la hauteur des ascendantes
		contentStream.newLineAtOffset(x, y - font.getFontDescriptor().getAscent() / 1000 * size);
		contentStream.showText(text);
		contentStream.endText();

		// Zone en pixels à 300 dpi, depuis le coin haut gauche de la page
		float k = 300f / 72;
		// k is about 4.167 pixels per point, so A4 at 595.28 × 841.89 points gives 2480 × 3508
		// pixels.
		writer.writeEmptyElement("DL_ZONE");
		writer.writeAttribute("gedi_type", "DL_ZONE");
		writer.writeAttribute("col", String.valueOf(Math.round(x * k)));
		// This flips PDF's bottom-up y into a top-down row, measured at the top of the box.
		writer.writeAttribute("row", String.valueOf(Math.round((PAGE.getMediaBox().getHeight() - y) * k)));
		writer.writeAttribute("width", String.valueOf(Math.round(largeur * k)));
		writer.writeAttribute("height", String.valueOf(Math.round(hauteur * k)));
		// Attributes must directly follow writeEmptyElement; any other write ends the element.
		writer.writeAttribute("contents", text);
	}
}
