/*
 * Builds invoice blocks as a tree of boxes. Each element keeps its top-left corner (x, y) in PDF
 * points, with y shrinking downward, and grows its width and height as children are added. Text
 * lines are SimpleTextBox children placed at absolute positions when created, so moving a block
 * must go through translate, which moves the whole subtree. build paints the fill, then the frame,
 * then the children, and text children also write their GEDI zones. Constructors read the model,
 * fonts, font size, page and margin from LayoutAleatoire's static fields, which must be set before
 * any element is built.
 */
package com.garvodex.invoices.element;

import static com.garvodex.invoices.layout.LayoutAleatoire.FONTS_SELECT;
import static com.garvodex.invoices.layout.LayoutAleatoire.MARGE;
import static com.garvodex.invoices.layout.LayoutAleatoire.MODEL;
import static com.garvodex.invoices.layout.LayoutAleatoire.PAGE;
import static com.garvodex.invoices.layout.LayoutAleatoire.taillePolice;

import com.garvodex.invoices.data.model.InvoiceModel.Address;
import com.garvodex.invoices.data.model.InvoiceModel.Company;
import com.garvodex.invoices.element.textbox.SimpleTextBox;

import java.awt.Color;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamWriter;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;

/**
 * Base des éléments d'une facture : une boîte dont (x, y) est le coin haut gauche en points PDF,
 * remplie de colFond et encadrée de colCadre quand ils ne sont pas nuls, et les textes qu'elle
 * contient. Les blocs de la mise en page aléatoire sont ses classes internes.
 */
public abstract class ElemAlea {

	/**
	 * Inner margin between a frame and its text, also used between a table cell edge and its text.
	 */
	static final float PAD = 4;
	static final float INTERLIGNE = 2;

	protected float x;
	protected float y;
	protected float largeur;
	protected float hauteur;
	protected final Color colCadre;
	protected final Color colFond;
	/**
	 * translate and build both walk this list, so anything that belongs to the element must be
	 * added here.
	 */
	protected final List<ElemAlea> enfants = new ArrayList<>();

	protected ElemAlea(float x, float y, Color colCadre, Color colFond) {
		this.x = x;
		this.y = y;
		this.colCadre = colCadre;
		this.colFond = colFond;
	}

	/**
	 * PDF rectangles are anchored at their lower-left corner, hence y - hauteur.
	 */
	public PDRectangle getBoundingBox() {
		return new PDRectangle(x, y - hauteur, largeur, hauteur);
	}

	/**
	 * Children hold absolute coordinates; without the recursion, texts would stay behind when a
	 * block is moved.
	 */
	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
		for (ElemAlea e : enfants) {
			e.translate(dx, dy);
		}
	}

	/**
	 * The fill comes before the stroke so the frame stays visible, and children come last so text
	 * sits over the background.
	 */
	public void build(PDPageContentStream contentStream, XMLStreamWriter writer) throws Exception {
		if (colFond != null) {
			contentStream.setNonStrokingColor(colFond);
			contentStream.addRect(x, y - hauteur, largeur, hauteur);
			contentStream.fill();
		}
		if (colCadre != null) {
			contentStream.setStrokingColor(colCadre);
			contentStream.addRect(x, y - hauteur, largeur, hauteur);
			contentStream.stroke();
		}
		for (ElemAlea e : enfants) {
			e.build(contentStream, writer);
		}
	}

	/**
	 * Font metrics are in thousandths of the font size. For example, ascent 800 and descent -200
	 * at size 10 give (800 + 200) / 1000 × 10 = 10 points.
	 */
	protected static float hauteurTexte(PDFont font, float taille) {
		PDFontDescriptor fd = font.getFontDescriptor();
		return (fd.getAscent() - fd.getDescent()) / 1000 * taille;
	}

	// Ajoute un texte à (dx, dy) du coin haut gauche et agrandit l'élément pour le contenir
	SimpleTextBox ajouter(PDFont font, float taille, float dx, float dy, String texte, Color couleur) throws IOException {
		// dy is measured downward from the top, so the text's top sits at y - dy.
		SimpleTextBox t = new SimpleTextBox(font, taille, x + dx, y - dy, texte, couleur, null);
		enfants.add(t);
		// The element only grows, so a later, narrower text never shrinks it.
		largeur = Math.max(largeur, dx + t.largeur);
		hauteur = Math.max(hauteur, dy + t.hauteur);
		return t;
	}

	// Empile des lignes à partir de dy, la première dans la police premiere ; rend le dy sous la dernière
	float empiler(PDFont premiere, float dx, float dy, Color couleur, List<String> lignes) throws IOException {
		for (int i = 0; i < lignes.size(); i++) {
			// Each line advances dy by its own height plus INTERLIGNE, so lines in different fonts
			// stack without overlapping.
			dy += ajouter(i == 0 ? premiere : FONTS_SELECT[0], taillePolice, dx, dy, lignes.get(i), couleur).hauteur + INTERLIGNE;
		}
		return dy;
	}

	/**
	 * Only the value "en" selects English; any other lang, null included, selects French.
	 */
	static <T> T t(T fr, T en) {
		return "en".equals(MODEL.getLang()) ? en : fr;
	}

	// Les polices standard n'ont que les glyphes WinAnsi : pas de séparateur de milliers
	static String nombre(double valeur, String motif) {
		// French symbols give a decimal comma and US symbols a point, so 1902.61 with "0.00"
		// prints 1902,61 or 1902.61. With "0.##" trailing zeros are dropped, so 20.0 prints 20 and
		// 5.5 prints 5,5.
		return new DecimalFormat(motif, DecimalFormatSymbols.getInstance(t(Locale.FRANCE, Locale.US))).format(valeur);
	}

	static String montant(double valeur) {
		return nombre(valeur, "0.00") + " €";
	}

	// Téléphone, e-mail, immatriculation et numéro de TVA de l'entreprise
	static List<String> identite(Company c) {
		// InfoEntreprise and FooterEntreprise rely on this order through their subList and get
		// indexes.
		return List.of(t("Tél. : ", "Phone: ") + c.getPhone(), c.getEmail(), t("SIRET : ", "Company no.: ") + c.getRegistration(), t("N° TVA : ", "VAT no.: ") + c.getVatNumber());
	}

	// Bloc de lignes, la première en gras, avec une marge intérieure
	static class Cadre extends ElemAlea {

		Cadre(float x, float y, Color colCadre, Color colPolice, Color colFond, List<String> lignes) throws IOException {
			super(x, y, colCadre, colFond);
			// Text starts PAD in from the top-left corner; adding PAD afterwards gives the same
			// margin on the right and bottom.
			empiler(FONTS_SELECT[1], PAD, PAD, colPolice, lignes);
			largeur += PAD;
			hauteur += PAD;
		}
	}

	// Tableau dont la première ligne est en gras ; parts donne la part de la largeur de chaque colonne
	static class Tableau extends ElemAlea {

		/**
		 * Offset of each column's left edge from x.
		 */
		private final float[] bords;
		private final float hauteurLigne;

		Tableau(float x, float y, float largeur, float[] parts, List<String[]> lignes, Color colCadre, Color colFond) throws IOException {
			super(x, y, colCadre, colFond);
			bords = new float[parts.length];
			// Every row gets the bold font's height plus PAD above and below, whatever font the
			// row uses.
			hauteurLigne = hauteurTexte(FONTS_SELECT[1], taillePolice) + 2 * PAD;
			// Running sums of the parts: width 200 with parts {.55, .45} gives edges {0, 110}. The
			// last part is never summed, because the table ends at the given width.
			for (int j = 1; j < parts.length; j++) {
				bords[j] = bords[j - 1] + parts[j - 1] * largeur;
			}
			for (int i = 0; i < lignes.size(); i++) {
				for (int j = 0; j < parts.length; j++) {
					// Each row needs at least parts.length cells, or indexing throws. Row 0 is
					// bold.
					ajouter(FONTS_SELECT[i == 0 ? 1 : 0], taillePolice, bords[j] + PAD, i * hauteurLigne + PAD, lignes.get(i)[j], Color.BLACK);
				}
			}
			this.largeur = largeur;
			// These assignments replace the growth done by ajouter with the exact table size.
			hauteur = lignes.size() * hauteurLigne;
		}

		@Override
		public void build(PDPageContentStream contentStream, XMLStreamWriter writer) throws Exception {
			super.build(contentStream, writer);
			if (colCadre != null) {
				// Draws inner horizontal rules only: with four rows they fall at 1, 2 and 3 row
				// heights. The minus one keeps float error from adding a rule on the bottom edge,
				// which the frame already draws.
				for (float dy = hauteurLigne; dy < hauteur - 1; dy += hauteurLigne) {
					contentStream.moveTo(x, y - dy);
					contentStream.lineTo(x + largeur, y - dy);
				}
				// Starts at the second edge, since the first coincides with the frame's left side.
				for (int j = 1; j < bords.length; j++) {
					contentStream.moveTo(x + bords[j], y);
					contentStream.lineTo(x + bords[j], y - hauteur);
				}
				contentStream.stroke();
			}
		}
	}

	public static class InfoEntreprise extends ElemAlea {

		// Les parties : le nom, l'adresse, les contacts, les immatriculations
		public InfoEntreprise(float x, float y, int nbPartie) throws IOException {
			super(x, y, null, null);
			Company c = MODEL.getCompany();
			List<String> id = identite(c);
			// A nbPartie above four throws IndexOutOfBoundsException; zero leaves an empty
			// element.
			List<List<String>> parties = List.of(List.of(c.getName()), c.getAddress(), id.subList(0, 2), id.subList(2, 4));
			float dy = 0;
			for (int i = 0; i < nbPartie; i++) {
				// Only the name part starts in bold, and an extra INTERLIGNE separates consecutive
				// parts.
				dy = empiler(FONTS_SELECT[i == 0 ? 1 : 0], 0, dy, Color.BLACK, parties.get(i)) + INTERLIGNE;
			}
		}
	}

	public static class FooterEntreprise extends ElemAlea {

		public FooterEntreprise(float x, float y, int nbLignes, int centrage) throws IOException {
			super(x, y, null, null);
			Company c = MODEL.getCompany();
			List<String> id = identite(c);
			// Five candidate lines, with the address joined on one line and the registration
			// paired with the VAT number. nbLignes takes the first ones and must not exceed five.
			List<String> lignes = List.of(c.getName(), String.join(", ", c.getAddress()), id.get(0), id.get(1), id.get(2) + " - " + id.get(3));
			float dy = 0;
			for (String ligne : lignes.subList(0, nbLignes)) {
				// Two points smaller than the body font, with one point between lines.
				dy += ajouter(FONTS_SELECT[0], taillePolice - 2, 0, dy, ligne, Color.BLACK).hauteur + 1;
			}
			// centrage 0, 1 ou 2 : le bord gauche, le milieu ou le bord droit de chaque ligne est en x
			for (ElemAlea e : enfants) {
				e.translate(-e.largeur * centrage / 2, 0);
			}
			// Set directly rather than through translate, so the lines already shifted are not
			// moved twice. The box then spans the widest line.
			this.x -= largeur * centrage / 2;
		}
	}

	public static class LivraisonFacturation extends ElemAlea {

		private final float espace;

		public LivraisonFacturation(float x, float y, Color colCadre, Color colPolice, Color colFond, int interplacment) throws IOException {
			// The container has no fill or frame; the two address blocks carry the colours.
			super(x, y, null, null);
			Cadre livraison = new Cadre(x, y, colCadre, colPolice, colFond, adresse(t("Adresse de livraison", "Delivery address"), MODEL.getDeliveryAddress()));
			Cadre facturation = new Cadre(x, y, colCadre, colPolice, colFond, adresse(t("Adresse de facturation", "Billing address"), MODEL.getBillingAddress()));
			// Disposition 0 : la facturation au bord droit de la page ; 1 : à côté de la livraison
			float dx = interplacment == 0 ? PAGE.getMediaBox().getWidth() - MARGE - x - facturation.largeur : livraison.largeur + 20;
			// Both blocks are built at (x, y) before the billing block is moved. In mode 0 its
			// right edge lands at the page width minus MARGE: on A4 with MARGE 40 that is about
			// 555.3.
			facturation.translate(dx, 0);
			// The gap between the two blocks: exactly 20 in mode 1, and whatever the page leaves
			// in mode 0.
			espace = dx - livraison.largeur;
			enfants.add(livraison);
			enfants.add(facturation);
			// Measured from x, so x + largeur is the billing block's right edge.
			largeur = dx + facturation.largeur;
			hauteur = Math.max(livraison.hauteur, facturation.hauteur);
		}

		// Largeur libre entre les deux adresses
		public float getEspace() {
			return espace;
		}

		static List<String> adresse(String titre, Address a) {
			// The title becomes the bold first line of the Cadre, followed by the name and each
			// address line.
			return Stream.concat(Stream.of(titre, a.getName()), a.getLines().stream()).toList();
		}
	}

	public static class InfoFacture extends Cadre {

		public InfoFacture(float x, float y, Color colCadre, Color colPolice, Color colFond) throws IOException {
			super(x, y, colCadre, colPolice, colFond, List.of(t("Facture n° ", "Invoice no. ") + MODEL.getInvoiceNumber(), t("Date : ", "Date: ") + MODEL.getInvoiceDate()));
		}
	}

	public static class InfoCommande extends Cadre {

		public InfoCommande(float x, float y, Color colCadre, Color colPolice, Color colFond) throws IOException {
			super(x, y, colCadre, colPolice, colFond, List.of(t("Commande n° ", "Order no. ") + MODEL.getOrderNumber(), t("Date : ", "Date: ") + MODEL.getOrderDate()));
		}
	}

	public static class TableauProduit extends Tableau {

		public TableauProduit(float x, float y) throws IOException {
			// Spans the page between the margins in five columns whose parts add up to one. The
			// header row comes first, then one row per product in model order.
			super(x, y, PAGE.getMediaBox().getWidth() - 2 * MARGE, new float[]{.46f, .1f, .16f, .1f, .18f}, Stream.concat(
					Stream.<String[]>of(new String[]{t("Désignation", "Description"), t("Qté", "Qty"), t("Prix unit. HT", "Unit price"), t("TVA", "VAT"), t("Total HT", "Amount")}),
					MODEL.getProducts().stream().map(p -> new String[]{p.getDescription(), String.valueOf(p.getQuantity()), montant(p.getUnitPrice()), nombre(p.getVatRate(), "0.##") + " %", montant(p.getTotal())})).toList(),
					Color.BLACK, null);
		}
	}

	public static class TableauTotal extends Tableau {

		public TableauTotal(float x, float y, Color colCadre, Color colFond) throws IOException {
			super(x, y, 200, new float[]{.55f, .45f}, List.of(new String[]{t("Totaux", "Totals"), t("Montant", "Amount")},
					new String[]{t("Total HT", "Total before tax"), montant(MODEL.getTotalBeforeTax())},
					new String[]{t("TVA", "VAT"), montant(MODEL.getTotalVat())},
					new String[]{t("Total TTC", "Total with tax"), montant(MODEL.getTotalWithTax())}), colCadre, colFond);
		}
	}

	public static class TableauTVA extends Tableau {

		public TableauTVA(float x, float y, Color colCadre, Color colFond) throws IOException {
			// One row per VAT rate in ascending order, because getVatByRate returns a TreeMap.
			super(x, y, 200, new float[]{.5f, .5f}, Stream.concat(Stream.<String[]>of(new String[]{t("Taux TVA", "VAT rate"), t("Montant TVA", "VAT amount")}),
					MODEL.getVatByRate().entrySet().stream().map(e -> new String[]{nombre(e.getKey(), "0.##") + " %", montant(e.getValue())})).toList(), colCadre, colFond);
		}
	}
}
