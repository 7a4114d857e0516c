/*
 * Reads FAQs from bot_faq, optionally filtered by placeName, then attaches each FAQ's faq_option
 * rows with one extra query per FAQ read.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JBotFaq;
import com.obroro.leucobotcommons.commons.entity.JOptions;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.criteria.ABotFaqCriteria;

import java.util.List;
import java.util.Map;

/**
 * Perguntas frequentes, cada uma com as suas opções.
 */
public class JBotFaqService {

	private static final Map<Long, String> CONDITIONS = Map.of(ABotFaqCriteria.PLACE_NAME_EQ, "placeName = ?");

	public List<JBotFaq> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		List<JBotFaq> faqs = JDatabase.readByCriteria(JBotFaq.class, "SELECT * FROM bot_faq", CONDITIONS, criteria, first, max);
		for (JBotFaq faq : faqs) {
			// ORDER BY id returns the options in ascending id order, so the list has the same
			// order on every read.
			faq.setOptions(JDatabase.read(JOptions.class, "SELECT * FROM faq_option WHERE faqId = ? ORDER BY id", faq.getId()));
		}
		return faqs;
	}
}
