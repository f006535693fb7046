/*
 * Generates one randomized A4 invoice page with PDFBox. It draws each invoice block through
 * element objects onto a single content stream, while a matching DL_PAGE entry is written to the
 * XML writer. builtInvoice first rolls the font family, font size, margin, spacing, frame colour
 * and logo placement. It then places blocks from the top of the page down, deriving most positions
 * from the measured bounding boxes of blocks already placed. The chosen font, size, margin, page
 * and model stay in public static fields, so they hold the values of the latest build. couleurFond
 * must run before builtInvoice for its background and font colour to be used.
 */
package com.garvodex.invoices.layout;

import com.garvodex.invoices.data.model.InvoiceModel;
import com.garvodex.invoices.element.ElemAlea.FooterEntreprise;
import com.garvodex.invoices.element.ElemAlea.InfoCommande;
import com.garvodex.invoices.element.ElemAlea.InfoEntreprise;
import com.garvodex.invoices.element.ElemAlea.InfoFacture;
import com.garvodex.invoices.element.ElemAlea.LivraisonFacturation;
import com.garvodex.invoices.element.ElemAlea.TableauProduit;
import com.garvodex.invoices.element.ElemAlea.TableauTVA;
import com.garvodex.invoices.element.ElemAlea.TableauTotal;
import com.garvodex.invoices.element.textbox.SimpleTextBox;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.stream.XMLStreamWriter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class LayoutAleatoire implements InvoiceLayout{
	
	
	/**
	 * The pools filled here are static and shared by every instance, so an instance must be
	 * constructed before builtInvoice runs; otherwise random.nextInt(FONTS.size()) receives zero
	 * and throws.
	 */
	public LayoutAleatoire() {
		// Each entry holds the regular, bold and oblique or italic face in that order; the invoice
		// title later picks only index 0 or 1.
		FONTS.add(new PDFont[]{PDType1Font.HELVETICA, PDType1Font.HELVETICA_BOLD, PDType1Font.HELVETICA_OBLIQUE}); //Helvetica
		FONTS.add(new PDFont[]{PDType1Font.COURIER, PDType1Font.COURIER_BOLD, PDType1Font.COURIER_OBLIQUE}); //Courrier
		FONTS.add(new PDFont[]{PDType1Font.TIMES_ROMAN, PDType1Font.TIMES_BOLD, PDType1Font.TIMES_ITALIC}); //times new roman
		
		COLORS_POLICE.add(Color.GRAY);
		COLORS_POLICE.add(Color.BLACK);

		COLORS_CADRE.add(Color.RED);
		COLORS_CADRE.add(Color.GRAY);
		COLORS_CADRE.add(Color.BLACK);
		
		// There is no background until couleurFond picks one, so the frames and tables receive
		// null for it.
		colFond = null;
		
	}
	
	
	private static final List<PDFont[]> FONTS = new ArrayList<>();
	private static final List<Color> COLORS_POLICE = new ArrayList<>();
	private static final List<Color> COLORS_CADRE = new ArrayList<>();
	
	/**
	 * These are reassigned by every builtInvoice call and readable from anywhere, so they describe
	 * the most recently built invoice.
	 */
	public static PDFont[] FONTS_SELECT;
	public static InvoiceModel MODEL;
	
    public static PDPage PAGE;
    public static int taillePolice;
    /**
     * Set only by couleurFond; while it is null, builtInvoice draws the font colour from
     * COLORS_POLICE instead.
     */
    private Color colFond;
    private Color colPolice;
    public static int MARGE = 0;

	@Override
	public void builtInvoice(InvoiceModel model, PDDocument document, XMLStreamWriter writer) throws Exception {
		
		
		MODEL = model;
		
        // PDFBox measures A4 as about 595 by 842 points with y growing upward, so every block
        // placed lower on the page gets a smaller y.
        PAGE = new PDPage(PDRectangle.A4);
        document.addPage(PAGE);
        // 2480 by 3508 is A4 in pixels at 300 dpi, not the PDF point size. No end element is
        // written in this method, so any XML the build calls below write nests inside this
        // element.
        writer.writeStartElement("DL_PAGE");
        writer.writeAttribute("gedi_type", "DL_PAGE");
        writer.writeAttribute("pageID", "1");
        writer.writeAttribute("width", "2480");
        writer.writeAttribute("height", "3508");
        
        PDPageContentStream contentStream = new PDPageContentStream(document, PAGE);
        try {
     
        
        
        //Creation des paramètres random
        Random random = new Random();
        
        //choix des polices de la factures et tailleDeLaPolice
        
        FONTS_SELECT = FONTS.get(random.nextInt(FONTS.size()));   
        // Font size is 8, 9 or 10.
        taillePolice = 8 + random.nextInt(3);   
        
	    //Choix des couleurs des cadres
	    Color colCadre = null;
	    // A frame colour is chosen two times in three; otherwise the elements get null.
	    if (random.nextInt(3) != 0) {
	    	colCadre = COLORS_CADRE.get(random.nextInt(COLORS_CADRE.size()));
	    }
	    
	    //Choix de la couleur des polices
	    //celle choisie par couleurFond pour contraster avec le fond
	    Color colPolice = this.colPolice != null ? this.colPolice : COLORS_POLICE.get(random.nextInt(COLORS_POLICE.size()));
        
        //taille des espaces
        int espaces =  random.nextInt(15) + 15;
        //Marge
        MARGE = random.nextInt(20) + 30;
        //position du logo de l'entreprise ainsi que sa taille si celui-ci existe
        int tailleLogo = 100;
        float posLogoX = 0;
        float posLogoY = 0;
        // Rerolled over three placements once a logo is drawn; without a logo it is never read,
        // because each use is guarded by presenceLogo.
        int posLogoRand = random.nextInt(2);
        float ratioLogo = 0;
        
        //choix de la presence du logo
        int presenceLogo = random.nextInt(4);
        // A logo is drawn three times in four.
        if (presenceLogo != 0) {
	        // new File(URI) accepts only file: URIs, so the logo must sit on the file system under
	        // logo/ on the classpath, not inside a jar.
	        String logo = new File(this.getClass().getClassLoader().getResource("logo/"+model.getCompany().getLogo().getFullPath()).toURI()).getPath();
	        PDImageXObject logoHeader = PDImageXObject.createFromFile(logo, document);
	        ratioLogo = (float) logoHeader.getWidth()/logoHeader.getHeight();
	        // A wide logo, e.g. 400 by 100, gives 100 < 200, so it is drawn 150 wide and 37.5 high
	        // (ratio 4); a squarer one is drawn 80 wide.
	        if (logoHeader.getHeight() < logoHeader.getWidth() /2) {
	        	tailleLogo = 150;
	        }
	        else {
	        	tailleLogo = 80;
	        }
	        // Puts the logo's top edge 20 to 49 points below the page top; posLogoY is its bottom
	        // edge.
	        posLogoY = PAGE.getMediaBox().getHeight() - (tailleLogo/ratioLogo) - random.nextInt(30) - 20;
	        //Position et taille du logo
	        posLogoRand = random.nextInt(3);
	        // 0 is left at the margin, 1 is right at the margin, and 2 is centred.
	        if (posLogoRand == 0) {
	        	posLogoX = MARGE;
	        }
	        else if (posLogoRand == 1) {
	        	posLogoX = PAGE.getMediaBox().getWidth() - tailleLogo - MARGE;
	        }
	        else {
	        	// tailleLogo/2 is integer division, giving 75 or 40.
	        	posLogoX = PAGE.getMediaBox().getWidth()/2 - tailleLogo/2;
	        }	        
	        contentStream.drawImage(logoHeader, posLogoX, posLogoY, tailleLogo, tailleLogo/ratioLogo);
        }
        
        //Info Entreprise        

        //Paramètre de l'élément infoEntreprise
        int nbPartie = random.nextInt(4) + 1;
        float posInfoEntrX = 0;
        float posInfoEntrY = 0;

        // Built at the origin only so its size can be read; translate moves it once its position
        // is known.
        InfoEntreprise infoEntr = new InfoEntreprise(posInfoEntrX, posInfoEntrY, nbPartie);
        float heightInfoEntr = infoEntr.getBoundingBox().getHeight();
        float widthInfoEntr = infoEntr.getBoundingBox().getWidth();

        //Position de l'élément infoEntreprise
        if (presenceLogo != 0) {
	        if (posLogoRand == 0) {
	        	// Logo on the left: the company block goes to its right, top-aligned with the
	        	// logo's top edge.
	        	posInfoEntrX = posLogoX+tailleLogo+espaces;
	        	posInfoEntrY = posLogoY + tailleLogo/ratioLogo;
	
	        }
	        else if (posLogoRand == 1) {
	        	// Logo on the right: the block ends 30 points left of the logo, so its width is
	        	// subtracted.
	        	posInfoEntrX = posLogoX-widthInfoEntr-30;
	        	posInfoEntrY = posLogoY + tailleLogo/ratioLogo;
	
	        }
	        else {
	        	// Centred logo: the block starts at the logo's left edge, espaces below its
	        	// bottom.
	        	posInfoEntrX = posLogoX;
	        	posInfoEntrY = posLogoY - espaces;
	        }
        }
        else {
        	// No logo: the block takes the top-left corner inside the margin.
        	posInfoEntrX = MARGE;
        	posInfoEntrY = PAGE.getMediaBox().getHeight() - MARGE;
        }

	    infoEntr.translate(posInfoEntrX, posInfoEntrY);
	    infoEntr.build(contentStream, writer);
	    
	    //footer entreprise

	    if (nbPartie != 1) {

		    int nbLignes = random.nextInt(5) +1;
		    int centrage = random.nextInt(3);
			// The footer keeps y 50 and only moves sideways: to the margin, to the page middle, or
			// to the right edge minus the margin.
			FooterEntreprise footer = new FooterEntreprise(0, 50, nbLignes, centrage);
			if (centrage == 0) {
				footer.translate(MARGE, 0);
			}
			if (centrage == 1) {	        	
				float millieuPageX = PAGE.getMediaBox().getWidth()/2;
				footer.translate(millieuPageX, 0);
			}
			if (centrage == 2) {	        	
				float droitePageX = PAGE.getMediaBox().getWidth();
				footer.translate(droitePageX - MARGE, 0);
			}
			footer.build(contentStream, writer);
			
	    }
	    
	    //Livraison - facturation

	    int interplacment = random.nextInt(2);
	    
	    float posLivFactX = MARGE;
    	// E.g. top 790, espaces 20, height 60 and roll 5 give 790-20-40-60-5 = 665.
    	float posLivFactY = posInfoEntrY -espaces-40-heightInfoEntr -random.nextInt(15);
	    
	    // When the block to the side of the logo is short, the delivery block could still start
	    // above the logo's bottom, so it is pushed below the logo; posLogoY is 0 only when no logo
	    // was drawn.
	    if (posLivFactY > posLogoY && posLogoY!=0) {
	    	posLivFactY =posLogoY-espaces-10-heightInfoEntr -random.nextInt(30);
	    }


	    // Created directly at its final position, so no translate is needed; its height is read
	    // before build for the blocks placed under it.
	    LivraisonFacturation livFact = new LivraisonFacturation(posLivFactX, posLivFactY, colCadre, colPolice, colFond, interplacment); 
	    float heightLivFact = livFact.getBoundingBox().getHeight();
	    livFact.build(contentStream, writer);	    
	    
	    //info facture

	    
	    float posInfoFactX = 0;
	    float posInfoFactY = 0;
        
	    InfoFacture infoFact = new InfoFacture(posInfoFactX, posInfoFactY, colCadre, colPolice, colFond);
	    float heightInfoFact = infoFact.getBoundingBox().getHeight();
	    float widthInfoFact = infoFact.getBoundingBox().getWidth();

	    //position de l'info Facture en fonction de l'interplacement
	    if (interplacment == 0) { 
	        // Interplacement 0 stacks the invoice info under the delivery block at the left
	        // margin.
	        posInfoFactX = MARGE;
	    	posInfoFactY = posLivFactY-heightLivFact-random.nextInt(50) - espaces;

	    }
	    else {
	        // Interplacement 1 puts it beside the delivery block, right-aligned and top-aligned
	        // with it.
	        posInfoFactX = (PAGE.getMediaBox().getWidth() - MARGE) - widthInfoFact;
	        posInfoFactY = posLivFactY;
	    }
			
	    infoFact.translate(posInfoFactX, posInfoFactY);
	    infoFact.build(contentStream, writer);
	    
	    
	    //Table Produit
	    	    
	    float posTabProdX = MARGE;
	    // The larger 170-point drop applies in interplacement 1, where InfoCommande is later
	    // placed in this band under the invoice info.
	    float posTabProdY = posInfoFactY-heightInfoFact-170-random.nextInt(60);	    
	    if (interplacment == 0) {
	    	posTabProdY = posInfoFactY-heightInfoFact-40-random.nextInt(60);
	    }
	    
	    // Unlike the other blocks, the product table is built in place and only measured
	    // afterwards.
	    TableauProduit tabProduit = new TableauProduit(posTabProdX, posTabProdY);
	    tabProduit.build(contentStream, writer);
	    float heightTabProd = tabProduit.getBoundingBox().getHeight();
	    float widthTabProd = tabProduit.getBoundingBox().getWidth();
	    
	    //Tableau Total
	    
	    int espacesSousTab = random.nextInt(50);
	    
	    float posTabTotX = 0;
	    float posTabTotY = 0;
	    TableauTotal tabTotal = new TableauTotal(posTabTotX, posTabTotY, colCadre, colFond);
	    float widthTabTot = tabTotal.getBoundingBox().getWidth();
	    
	    // Right-aligns the totals 5 points inside the product table's right edge, then sets them
	    // 30 to 79 points below the table.
	    posTabTotX = posTabProdX + widthTabProd - widthTabTot - 5;
	    posTabTotY = posTabProdY - heightTabProd - 30 - espacesSousTab;
	    
	    tabTotal.translate(posTabTotX, posTabTotY);
	    tabTotal.build(contentStream, writer);
	    
	    
	    //Tableau TVA
	    //le tableau a 50% de chance de se mettre ou de ne pas etre présent
	    int n = random.nextInt(2);
	    if (n == 1) {
		    float posTabTvaX = MARGE;
		    // The VAT table shares the totals' y but sits at the left margin.
		    float posTabTvaY = posTabProdY - heightTabProd - 30 - espacesSousTab;
	    	
		    TableauTVA tabTVA = new TableauTVA(posTabTvaX, posTabTvaY, colCadre, colFond);
		    tabTVA.build(contentStream, writer);
	    }
	    
	    //infoCommande
	    
	    float posinfoComX = 0;
	    float posinfoComY = 0;
	    
	    InfoCommande infoCommande = new InfoCommande(posinfoComX, posinfoComY, colCadre, colPolice, colFond);
	    float widthInfoCommande = infoCommande.getBoundingBox().getWidth();
	    
	    if (interplacment == 0) {
	    	// Always right-aligned; in interplacement 0 it sits level with the invoice info, and
	    	// otherwise 20 to 49 points below it.
	    	posinfoComX = PAGE.getMediaBox().getWidth() - MARGE - widthInfoCommande;
		    posinfoComY = posInfoFactY;
	    }
	    else {
	    	posinfoComX = PAGE.getMediaBox().getWidth() - MARGE - widthInfoCommande;
		    posinfoComY = posInfoFactY - heightInfoFact - 20 - random.nextInt(30) ;
	    }
	    
	    infoCommande.translate(posinfoComX, posinfoComY);
	    infoCommande.build(contentStream, writer);
	   	    
	    
	    
	    
	    
	    //Nom Facture
	    
	    //en liberé si le logo n'occupe pas tous l'espace en haut à droite
	    n = random.nextInt(2);
	    if (n == 1) {
		    float posFactNameX = 0;
		    float posFactNameY = 0;
		    SimpleTextBox factName = null;
		    
		    if ("fr".equals(model.getLang())) {
		    	// Index 0 or 1 gives the regular or bold face of the chosen family, never oblique;
		    	// the size is taillePolice plus 5 to 10, so 13 to 20.
		    	factName = new SimpleTextBox(FONTS_SELECT[random.nextInt(2)], taillePolice + 5 + random.nextInt(6), posFactNameX, posFactNameY, "Facture", colPolice, null);
		    }
		    else if ("en".equals(model.getLang())) {
		    	factName = new SimpleTextBox(FONTS_SELECT[random.nextInt(2)], taillePolice + 5 + random.nextInt(6), posFactNameX, posFactNameY, "Invoice", colPolice, null);
		    }
		    // The title takes the top corner the logo leaves free: top-left when the logo is on
		    // the right, top-right when it is on the left, either corner at random when the logo
		    // is centred.
		    if (presenceLogo != 0) {
			    if (posLogoRand == 1) {
			    	posFactNameX = MARGE;
			    	posFactNameY = PAGE.getMediaBox().getHeight() - MARGE;
			    }
			    else if (posLogoRand == 0) {
			    	posFactNameX = PAGE.getMediaBox().getWidth() - MARGE - factName.getBoundingBox().getWidth();
			    	posFactNameY = PAGE.getMediaBox().getHeight() - MARGE;
			    }
			    else {
			    	if (random.nextInt(2) == 0) {
				    	posFactNameX = PAGE.getMediaBox().getWidth() - MARGE - factName.getBoundingBox().getWidth();
				    	posFactNameY = PAGE.getMediaBox().getHeight() - MARGE;
			    	}
			    	else {
			    		posFactNameX = MARGE;
			    		posFactNameY = PAGE.getMediaBox().getHeight() - MARGE;	    		
			    	}
			    }
		    }
		    else {
		    	// Without a logo the company block holds the top-left corner, so the title goes
		    	// top-right.
		    	posFactNameX = PAGE.getMediaBox().getWidth() - MARGE - factName.getBoundingBox().getWidth();
		    	posFactNameY = PAGE.getMediaBox().getHeight() - MARGE;
		    }
		    factName.translate(posFactNameX, posFactNameY);
		    factName.build(contentStream, writer);
	    }
	    

	    
	    //Code à barre
	    
	    //le code à barre est present ou pas
	    n = random.nextInt(3);
	    // Only in interplacement 0, two times in three, since the barcode is centred across the
	    // delivery block's row.
	    if (n != 0 && interplacment == 0) {
	    	// On verifie si il y a sufisement d'espace
		    float ratioCodeBarre = 0;
		    float tailleCodeBarre = 120;
		    // Drawn only when the delivery block reports more free width than the 120-point
		    // barcode.
		    if (livFact.getEspace() > tailleCodeBarre) {
			    // One of six images, CodeBarre0 to CodeBarre5, is chosen; new File(URI) needs
			    // file: resources here as well.
			    String codeBarre = new File(this.getClass().getClassLoader().getResource("parts/aleatoire/CodeBarre" + random.nextInt(6) + ".jpg").toURI()).getPath();
			    PDImageXObject codeBarreHeader = PDImageXObject.createFromFile(codeBarre, document);
			    ratioCodeBarre = (float) codeBarreHeader.getWidth()/codeBarreHeader.getHeight();
			    float posCodeBarreX = PAGE.getMediaBox().getWidth()/2 - tailleCodeBarre/2;
			    // Centres the barcode vertically on the delivery block; e.g. a 300 by 100 image is
			    // drawn 120 by 40, so its bottom is 20 below the block's middle.
			    float posCodeBarreY = posLivFactY-(heightLivFact/2) - (tailleCodeBarre/ratioCodeBarre)/2;
			    contentStream.drawImage(codeBarreHeader, posCodeBarreX, posCodeBarreY, tailleCodeBarre, tailleCodeBarre/ratioCodeBarre);
		    }		    	
	    }	    
        }
        finally {
	        // The stream must be closed before the document is saved, or the page content is
	        // incomplete, even when a block fails.
	        contentStream.close();
        }

	}
	
	//Creation de la couleur de fond aleatoire
	public void couleurFond(Color colPolice) {
		// Half the time this leaves both colours unchanged; otherwise it picks a grey level n from
		// 0 to 255 for the background.
		Random random = new Random();
	    int n = random.nextInt(2);
	    if (n != 0) {
	    	n = random.nextInt(256);
		    colFond = new Color(n, n, n);
		    // A light grey above 128 gets black, gray or red text; a darker grey gets white, light
		    // gray or red, keeping the text readable.
		    if (n > 128) {
		    	//Si le fond est claire on fonce la couleur de la police
		    	n = random.nextInt(3);
		    	switch (n) {
				case 0:colPolice = Color.BLACK;break;
				case 1:colPolice = Color.GRAY;break;
				case 2:colPolice = Color.RED;break;
				default:
					break;};
		    }
		    else {
		    	//Si le fond est Sombre on rend la police claire
		    	n = random.nextInt(3);
		    	switch (n) {
				case 0:colPolice = Color.WHITE;break;
				case 1:colPolice = Color.LIGHT_GRAY;break;
				case 2:colPolice = Color.RED;break;
				default:
					break;};
		    }
		    // Stored so that the next builtInvoice uses this font colour instead of rolling one
		    // from COLORS_POLICE.
		    this.colPolice = colPolice;
	    }	    
	}



}
