package com.obroro.leucobotapi;

import static com.obroro.leucobotapi.JTestServer.authorization;
import static com.obroro.leucobotapi.JTestServer.botUser;
import static com.obroro.leucobotapi.JTestServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.leucobotmodel.model.JDatabase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class JBotDynamicContentTest {

	@BeforeClass
	public static void deploy() throws Exception {
		JTestServer.start();
		// Not expirable with checkout 0, so the past checkout does not refuse these users.
		Long auth = authorization("701", "ESTEVES", 2, false, 0);
		botUser("pt@c.io", auth, "pt-BR", "701", "Esteves");
		botUser("en@c.io", auth, "en-US", "701", "Esteves");
		botUser("es@c.io", auth, "es-ES", "701", "Esteves");
	}

	private static JsonObject json(String path) throws Exception {
		return JsonParser.parseString(get(path)).getAsJsonObject();
	}

	private static JsonArray items(String path) throws Exception {
		return json(path).getAsJsonArray("items");
	}

	/**
	 * Inserts an active carousel with a Portuguese title and returns the generated id that
	 * JDatabase.execute gives back. A non-null father makes it a child, which the
	 * specific-template test relies on.
	 */
	private static Long carousel(Long father, long type, String title) throws Exception {
		return (Long) JDatabase.execute("INSERT INTO carousel (fatherId, type, active, titlePortuguese, descriptionPortuguese) "
				+ "VALUES (?, ?, TRUE, ?, 'Descrição')", father, type, title);
	}

	/**
	 * The name serves as both button name and button title, and "Detalhe " + name becomes the
	 * description that the children assertion looks for.
	 */
	private static void button(Long parent, String name, String url, String payload) throws Exception {
		JDatabase.execute("INSERT INTO carousel_button (parentId, namePortuguese, titleBtnPortuguese, descriptionPortuguese, url, payload) "
				+ "VALUES (?, ?, ?, ?, ?, ?)", parent, name, name, "Detalhe " + name, url, payload);
	}

	@Test
	public void maintenanceOptionsInUsersLanguage() throws Exception {
		JDatabase.execute("INSERT INTO maintenance_itens (namePortuguese, nameEnglish, nameSpanish) VALUES ('Chuveiro', 'Shower', 'Ducha')");
		// One row per user: id, expected prompt, first option (the stored item), and the option
		// second from the end, the "Others" entry in each language. The Spanish form is
		// lower-case.
		String[][] languages = { { "pt@c.io", "Selecione o item que apresenta problema", "Chuveiro", "Outros" },
				{ "en@c.io", "Select the item that has problem", "Shower", "Others" },
				{ "es@c.io", "Seleccione el elemento que presenta problema", "Ducha", "otros" } };
		for (String[] language : languages) {
			JsonObject content = json("/bot/dynamic-content/maintenance/" + language[0]);
			assertEquals(language[1], content.get("text").getAsString());
			JsonArray options = content.getAsJsonArray("options");
			assertEquals(language[2], options.get(0).getAsJsonObject().get("text").getAsString());
			assertEquals(language[3], options.get(options.size() - 2).getAsJsonObject().get("text").getAsString());
		}
		assertTrue(get("/bot/dynamic-content/maintenance/nobody@c.io").contains("Usuário não autorizado"));
	}

	@Test
	public void entitiesAndFaq() throws Exception {
		// Entities are passed as a URL-encoded JSON array in the query string.
		String entities = URLEncoder.encode("[\"Manutenção\",\"Financeiro\"]", StandardCharsets.UTF_8);
		JsonArray options = json("/bot/dynamic-content/entidades?userId=pt@c.io&payload=manut&entities=" + entities).getAsJsonArray("options");
		// Only the first option carries the payload as its value, and the second has no value at
		// all.
		assertEquals("manut", options.get(0).getAsJsonObject().get("value").getAsString());
		assertFalse(options.get(1).getAsJsonObject().has("value"));
		// Without entities the options list is empty.
		assertEquals(0, json("/bot/dynamic-content/entidades?userId=pt@c.io&payload=manut").getAsJsonArray("options").size());
		assertTrue(get("/bot/dynamic-content/entidades?userId=nobody@c.io&entities=" + entities).contains("Usuário não autorizado"));

		// The FAQ is looked up by placeName. Its text is the description, a blank line, then the
		// message.
		Long faq = (Long) JDatabase.execute("INSERT INTO bot_faq (placeName, descriptionPortuguese, messagePortuguese) "
				+ "VALUES ('wifi', 'Rede Hotel', 'Senha na recepção')");
		JDatabase.execute("INSERT INTO faq_option (faqId, namePortuguese, payload) VALUES (?, 'Voltar', 'menu')", faq);
		JsonObject content = json("/bot/dynamic-content/faq?userId=pt@c.io&faqName=wifi");
		assertEquals("Rede Hotel\n\nSenha na recepção", content.get("text").getAsString());
		assertEquals("menu", content.getAsJsonArray("options").get(0).getAsJsonObject().get("value").getAsString());
		// An unknown faqName is answered with a text message, not an error status.
		assertEquals("FAQ não encontrada!", json("/bot/dynamic-content/faq?userId=pt@c.io&faqName=spa").get("text").getAsString());
	}

	@Test
	public void mainAndNearbyMenusFromStoredCarousels() throws Exception {
		// Before any type 1 carousel exists, the main menu still answers with a menu action and
		// the MENU | PRINCIPAL text.
		assertTrue(get("/bot/dynamic-content/main-menu/pt@c.io").contains("\"action\":\"menu\""));
		assertTrue(get("/bot/dynamic-content/main-menu/pt@c.io").contains("MENU | PRINCIPAL"));
		Long main = carousel(null, 1, "Serviços");
		button(main, "Pedir", "", "pedir");
		button(main, "Carrinho", "https://hotel/carrinho?user=", null);
		JsonArray menu = items("/bot/dynamic-content/main-menu/pt@c.io");
		// One stored type 1 carousel yields two items.
		assertEquals(2, menu.size());
		assertEquals("Serviços", menu.get(0).getAsJsonObject().getAsJsonObject("header").getAsJsonObject("value").get("title").getAsString());
		assertTrue(menu.get(0).toString().contains("\"value\":\"pedir\""));
		assertTrue(menu.get(0).toString().contains("https://hotel/carrinho?user=pt@c.io&lang=pt"));

		// Type 2 carousels feed the nearby menu, which also counts one item more than the stored
		// carousels.
		button(carousel(null, 2, "Arredores"), "Praia", "https://praia", null);
		JsonArray nearby = items("/bot/dynamic-content/nearby-menu/pt@c.io");
		assertEquals(2, nearby.size());
		assertEquals("Arredores", nearby.get(0).getAsJsonObject().getAsJsonObject("header").getAsJsonObject("value").get("title").getAsString());

		// An unknown user gets a main menu that points to a form with contact set to the id,
		// rather than an error.
		assertTrue(get("/bot/dynamic-content/main-menu/nobody@c.io").contains("/form?contact=nobody@c.io"));
	}

	@Test
	public void carouselTemplatesAndTheirChildren() throws Exception {
		// Type 3 carousels are templates, and each template entry carries the carousel id for the
		// specific-template request.
		Long template = carousel(null, 3, "Lazer");
		button(template, "Ver", "", null);
		JsonArray templates = items("/bot/dynamic-content/carousel-templates/pt@c.io");
		assertTrue(templates.get(0).toString().contains("\"template-cards\""));
		assertTrue(templates.get(0).toString().contains(template.toString()));

		// A child carousel whose father is the template, reached through specific-template/{id}.
		button(carousel(template, 3, "Piscina"), "Horários", "", null);
		JsonArray children = items("/bot/dynamic-content/specific-template/" + template + "/pt@c.io");
		assertEquals(2, children.size());
		assertTrue(children.get(0).toString().contains("Detalhe Horários"));
		// An id with no carousel falls back to a reply containing "Menu Informativo".
		assertTrue(get("/bot/dynamic-content/specific-template/" + (template + 1000) + "/pt@c.io").contains("Menu Informativo"));
	}
}
