/*
 * Holds the details of one purchase (price and its locale, payment type, sandbox flag, product
 * code, an optional id and a receipt payload) and flattens them into HTTP name/value parameters
 * through toNameValuePairs. Values come from the constructors or setters. toNameValuePairs then
 * reads every field in one pass, so payment type and locale must be non-null by that point. The
 * receipt payload is kept as a Java-serialized object inside ReceiptData and is sent as Base64
 * text.
 */
package com.zenvonor.services.contexts;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PurchaseContext implements NameValuePairCollection {

	/**
	 * Sent by its constant name, e.g. Apple is sent as "Apple".
	 */
	public enum PaymentType {
		AlreadyOwn,
		Apple,
		Simulator,
		Web
	}
	
	private UUID _uuid;
	private double _price;
	private ReceiptData _receiptData;
	private PaymentType _paymentType;
	private boolean _sandbox;
	private Locale _locale;
	private String _productCode;
	
	public PurchaseContext(Locale locale, double price, ReceiptData receiptData, PaymentType paymentType, boolean sandbox, String productCode) {
		_locale = locale;
		_price = price;
		_receiptData = receiptData;
		_paymentType = paymentType;
		_sandbox = sandbox;
		_productCode = productCode;
	}
		
	/**
	 * Reachable only from inside the class; it defaults the locale to US so PriceLocale and
	 * CurrencyCode can still be resolved.
	 */
	private PurchaseContext() {
		_locale = Locale.US;
	}
	
	/**
	 * Leaves payment type unset, so setPaymentType must be called before toNameValuePairs, which
	 * calls name() on it.
	 */
	public PurchaseContext(Locale locale) {
		_locale = locale;
	}
	
	/**
	 * Inner non-static wrapper, so an instance needs an enclosing PurchaseContext; the String and
	 * byte[] constructors undo getBase64String by Base64-decoding and then Java-deserializing,
	 * rebuilding the wrapped value.
	 */
	private class ReceiptData<T extends Serializable> {
		private T data;
		
		public ReceiptData(T data) {
			this.data = data;
		}
		public ReceiptData(String serializedString) {
			this.data = SerializationUtils.deserialize(Base64.decodeBase64(serializedString));			
		}
		public ReceiptData(byte[] serializedData) {
			this.data = SerializationUtils.deserialize(Base64.decodeBase64(serializedData));
		}
		public String getBase64String() {			
			return Base64.encodeBase64String(SerializationUtils.serialize(this.data));
		}
	}
	
	public String getProductCode() {
		return _productCode;
	}
	public void setProductCode(String productCode) {
		this._productCode = productCode;
	}
	public boolean isSandbox() {
		return _sandbox;
	}
	public void setSandbox(boolean sandbox) {
		this._sandbox = sandbox;
	}
	public UUID getUuid() {
		return _uuid;
	}
	public void setUuid(UUID uuid) {
		this._uuid = uuid;
	}
	public PaymentType getPaymentType() {
		return _paymentType;
	}
	public void setPaymentType(PaymentType paymentType) {
		this._paymentType = paymentType;
	}
	public ReceiptData getReceiptData() {
		return _receiptData;
	}
	public void setReceiptData(ReceiptData receiptData) {
		this._receiptData = receiptData;
	}
	public double getPrice() {
		return _price;
	}
	public void setPrice(double price) {
		this._price = price;
	}
	public Locale getLocale() {
		return _locale;
	}
	public void setLocale(Locale locale) {
		this._locale = locale;
	}
	
	@Override
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		// UUID and ReceiptData are always sent, as an empty string when unset, while the remaining
		// fields are read directly.
		pairs.add(new BasicNameValuePair("UUID", _uuid == null ? "" : _uuid.toString()));
		pairs.add(new BasicNameValuePair("ReceiptData", _receiptData == null ? "" : _receiptData.getBase64String()));
		pairs.add(new BasicNameValuePair("ProductCode", _productCode));
		pairs.add(new BasicNameValuePair("PaymentType", _paymentType.name()));
		// String.valueOf uses Java's double format regardless of the locale, e.g. 4.99 gives
		// "4.99" and 5 gives "5.0".
		pairs.add(new BasicNameValuePair("Price", String.valueOf(_price)));
		pairs.add(new BasicNameValuePair("PriceLocale", _locale.toString()));
		// The currency follows the locale's country, e.g. Locale.US gives PriceLocale "en_US" and
		// CurrencyCode "USD".
		pairs.add(new BasicNameValuePair("CurrencyCode", 
				NumberFormat.
					getCurrencyInstance(_locale).
					getCurrency().getCurrencyCode()));
		// BooleanUtils sends the flag as "yes" or "no".
		pairs.add(new BasicNameValuePair("IsSandbox", BooleanUtils.toStringYesNo(_sandbox)));
		
		return pairs;
	}

}
