/*
 * Holds an invoice read by Jackson from JSON and derives its money totals from the product lines.
 * Each line total is quantity times unit price, rounded to the cent. The VAT table groups line
 * totals by rate and rounds each rate's VAT. The grand totals add those already rounded figures,
 * so the printed totals add up to the cent.
 */
package com.garvodex.invoices.data.model;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Modèle d'une facture, lu depuis un fichier JSON. Les totaux sont calculés depuis les lignes
 * de produits, jamais lus dans le fichier.
 */
public class InvoiceModel {

	private String lang;
	private Company company;
	private String invoiceNumber;
	private String invoiceDate;
	private String orderNumber;
	private String orderDate;
	private Address deliveryAddress;
	private Address billingAddress;
	/**
	 * The total getters iterate this list: null makes them throw, and empty gives zero totals and
	 * an empty VAT table.
	 */
	private List<Product> products;

	public String getLang() { return lang; }
	public Company getCompany() { return company; }
	public String getInvoiceNumber() { return invoiceNumber; }
	public String getInvoiceDate() { return invoiceDate; }
	public String getOrderNumber() { return orderNumber; }
	public String getOrderDate() { return orderDate; }
	public Address getDeliveryAddress() { return deliveryAddress; }
	public Address getBillingAddress() { return billingAddress; }
	public List<Product> getProducts() { return products; }

	public double getTotalBeforeTax() {
		return arrondi(products.stream().mapToDouble(Product::getTotal).sum());
	}

	// Montant de TVA par taux, calculé sur la base hors taxes de chaque taux
	public SortedMap<Double, Double> getVatByRate() {
		// Rates are percentages used as keys, so the TreeMap keeps them ascending. For example,
		// lines of 10.00 and 5.00 at rate 20 merge into a base of 15.00, which becomes 15.00 × 20
		// / 100 = 3.00.
		SortedMap<Double, Double> bases = new TreeMap<>();
		for (Product p : products) {
			bases.merge(p.getVatRate(), p.getTotal(), Double::sum);
		}
		bases.replaceAll((taux, base) -> arrondi(base * taux / 100));
		return bases;
	}

	public double getTotalVat() {
		return arrondi(getVatByRate().values().stream().mapToDouble(Double::doubleValue).sum());
	}

	public double getTotalWithTax() {
		return arrondi(getTotalBeforeTax() + getTotalVat());
	}

	/**
	 * Rounds to the cent with halves going up: 7.126 × 100 = 712.6 rounds to 713, giving 7.13.
	 */
	static double arrondi(double montant) {
		return Math.round(montant * 100) / 100.0;
	}

	public static class Company {
		private String name;
		private Logo logo;
		private List<String> address;
		private String phone;
		private String email;
		private String registration;
		private String vatNumber;

		public String getName() { return name; }
		public Logo getLogo() { return logo; }
		public List<String> getAddress() { return address; }
		public String getPhone() { return phone; }
		public String getEmail() { return email; }
		public String getRegistration() { return registration; }
		public String getVatNumber() { return vatNumber; }
	}

	public static class Logo {
		// Nom du fichier dans le dossier logo/ du classpath
		private String fullPath;

		public String getFullPath() { return fullPath; }
	}

	public static class Address {
		private String name;
		private List<String> lines;

		public String getName() { return name; }
		public List<String> getLines() { return lines; }
	}

	public static class Product {
		private String description;
		private int quantity;
		private double unitPrice;
		private double vatRate;

		public String getDescription() { return description; }
		public int getQuantity() { return quantity; }
		public double getUnitPrice() { return unitPrice; }
		public double getVatRate() { return vatRate; }

		/**
		 * Rounded per line before any sum, so getTotalBeforeTax adds whole cents.
		 */
		public double getTotal() {
			return arrondi(quantity * unitPrice);
		}
	}
}
