/*
 * Stand-in for ksoap2's MarshalBase64 (ksoap2 is served by no registry): registered on an envelope,
 * it maps xsd:base64Binary to byte[], so byte[] values are written and read as Base64.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(SoapEnvelope.XSD, "base64Binary", byte[].class);
	}
}
