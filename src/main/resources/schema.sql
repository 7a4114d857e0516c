CREATE TABLE IF NOT EXISTS property (name VARCHAR(100) PRIMARY KEY, propertyValue VARCHAR(4000));
CREATE TABLE IF NOT EXISTS request_service (id BIGINT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE IF NOT EXISTS section (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE IF NOT EXISTS staff_user (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(200), sectionId BIGINT, token VARCHAR(4000));
CREATE TABLE IF NOT EXISTS permission (id BIGINT AUTO_INCREMENT PRIMARY KEY, sectionId BIGINT, requestServiceId BIGINT);
CREATE TABLE IF NOT EXISTS guest_authorization (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(200), email VARCHAR(200),
	role INT, roomNumber VARCHAR(20), active BOOLEAN DEFAULT TRUE, isExpirable BOOLEAN DEFAULT FALSE, checkin BIGINT, checkout BIGINT,
	type BIGINT, userId BIGINT);
CREATE TABLE IF NOT EXISTS bot_user (id VARCHAR(200) PRIMARY KEY, authorizationId BIGINT, name VARCHAR(200), address VARCHAR(200),
	city VARCHAR(100), email VARCHAR(200), source VARCHAR(100), phoneNumber VARCHAR(50), photoUri VARCHAR(1000),
	cellPhoneNumber VARCHAR(50), gender VARCHAR(20), timezone VARCHAR(20), culture VARCHAR(20), extras VARCHAR(4000), "GROUP" VARCHAR(100));
CREATE TABLE IF NOT EXISTS bot_users_request (id VARCHAR(36) PRIMARY KEY, botUserId VARCHAR(200), requestServiceId BIGINT,
	message VARCHAR(4000), requestDate BIGINT, requestDateDone BIGINT, status BIGINT, distributionList VARCHAR(200));
CREATE TABLE IF NOT EXISTS cart_type (id BIGINT PRIMARY KEY, name VARCHAR(100), tax DOUBLE PRECISION);
CREATE TABLE IF NOT EXISTS category (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), cartTypeId BIGINT);
CREATE TABLE IF NOT EXISTS item (id BIGINT AUTO_INCREMENT PRIMARY KEY, namePortuguese VARCHAR(200), nameEnglish VARCHAR(200),
	nameSpanish VARCHAR(200), price DOUBLE PRECISION, quantity INT, storable BOOLEAN, lend BOOLEAN, categoryId BIGINT);
CREATE TABLE IF NOT EXISTS cart_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, requestId VARCHAR(36), itemId BIGINT, quantity INT,
	isBorrow BOOLEAN);
CREATE TABLE IF NOT EXISTS bot_message (id VARCHAR(36) PRIMARY KEY, botUsersRequestId VARCHAR(36), botUserId VARCHAR(200),
	systemUserId BIGINT, message VARCHAR(4000), dateTime BIGINT, messageType BIGINT);
CREATE TABLE IF NOT EXISTS bot_faq (id BIGINT AUTO_INCREMENT PRIMARY KEY, placeName VARCHAR(200), descriptionPortuguese VARCHAR(4000),
	descriptionEnglish VARCHAR(4000), descriptionSpanish VARCHAR(4000), messagePortuguese VARCHAR(4000), messageEnglish VARCHAR(4000),
	messageSpanish VARCHAR(4000));
CREATE TABLE IF NOT EXISTS faq_option (id BIGINT AUTO_INCREMENT PRIMARY KEY, faqId BIGINT, namePortuguese VARCHAR(200),
	nameEnglish VARCHAR(200), nameSpanish VARCHAR(200), payload VARCHAR(1000));
CREATE TABLE IF NOT EXISTS carousel (id BIGINT AUTO_INCREMENT PRIMARY KEY, fatherId BIGINT, type BIGINT, active BOOLEAN,
	titlePortuguese VARCHAR(200), titleEnglish VARCHAR(200), titleSpanish VARCHAR(200), descriptionPortuguese VARCHAR(1000),
	descriptionEnglish VARCHAR(1000), descriptionSpanish VARCHAR(1000));
CREATE TABLE IF NOT EXISTS carousel_button (id BIGINT AUTO_INCREMENT PRIMARY KEY, parentId BIGINT, namePortuguese VARCHAR(200),
	nameEnglish VARCHAR(200), nameSpanish VARCHAR(200), titleBtnPortuguese VARCHAR(200), titleBtnEnglish VARCHAR(200),
	titleBtnSpanish VARCHAR(200), descriptionPortuguese VARCHAR(1000), descriptionEnglish VARCHAR(1000), descriptionSpanish VARCHAR(1000),
	url VARCHAR(1000), payload VARCHAR(1000), payloadType VARCHAR(100) DEFAULT 'text/plain', webViewModeMessenger BIGINT DEFAULT 0,
	webViewModeBlipChat BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS default_photo (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), fileName VARCHAR(200),
	type VARCHAR(50), path VARCHAR(200), aspectRatio VARCHAR(10));
CREATE TABLE IF NOT EXISTS maintenance_itens (id BIGINT AUTO_INCREMENT PRIMARY KEY, namePortuguese VARCHAR(200),
	nameEnglish VARCHAR(200), nameSpanish VARCHAR(200));
CREATE TABLE IF NOT EXISTS event_tracker (id BIGINT AUTO_INCREMENT PRIMARY KEY, roomNumber VARCHAR(20), module VARCHAR(20),
	description VARCHAR(4000), origin VARCHAR(20), destination VARCHAR(20), dateTime BIGINT);
MERGE INTO request_service USING (VALUES (1, 'Gerência'), (2, 'Empréstimo'), (3, 'Itens extras'), (4, 'Restaurante'),
	(5, 'Limpeza'), (6, 'Manutenção'), (7, 'Recepção'), (8, 'Comunicados'), (9, 'Lavanderia'), (10, 'Manobrista'),
	(11, 'Mensageiro'), (12, 'Transfer'), (13, 'Táxi'), (14, 'Check-out'), (15, 'Despertador'), (16, 'Reservas'),
	(17, 'Prorrogação de check-out'), (18, 'Mensagem'), (19, 'Reclamação'), (20, 'Elogio'), (21, 'Serviços'), (22, 'NPS'),
	(23, 'Melhoria'), (24, 'Exceção')) s(id, name) ON request_service.id = s.id
	WHEN NOT MATCHED THEN INSERT VALUES (s.id, s.name);
MERGE INTO cart_type USING (VALUES (1, 'Itens extras', 0.0), (2, 'Restaurante', 0.0)) s(id, name, tax) ON cart_type.id = s.id
	WHEN NOT MATCHED THEN INSERT VALUES (s.id, s.name, s.tax);
MERGE INTO property USING (VALUES ('logLevel', 'INFO'), ('guestCenterIntegration', 'false'),
	('guestCenterConnectionSecure', 'false'), ('guestCenterHost', 'localhost:8093'), ('serverHost', 'http://localhost:8080'),
	('botId', 'leucobot'), ('botToken', 'Key troque-pela-chave-do-bot'), ('botRedirectBlockId', 'feedback'),
	('defaultCheckoutTime', '12:00'), ('checkinMessageStatus', 'on'), ('checkoutMessageStatus', 'on'),
	('checkoutSurveyStatus', 'on'), ('checkinMessageTime', '60'), ('checkoutSurveyTime', '60'),
	('checkinMessagePortuguese', 'Seja bem-vindo! Estou aqui para ajudar durante a sua estadia.'),
	('checkinMessageEnglish', 'Welcome! I am here to help you during your stay.'),
	('checkinMessageSpanish', '¡Bienvenido! Estoy aquí para ayudarle durante su estancia.'),
	('checkoutMessagePortuguese', 'Obrigado pela sua estadia! Volte sempre.'),
	('checkoutMessageEnglish', 'Thank you for staying with us! Come back soon.'),
	('checkoutMessageSpanish', '¡Gracias por su estancia! Vuelva pronto.'),
	('checkoutSurveyPortuguese', 'Conte como foi a sua estadia respondendo a nossa pesquisa.'),
	('checkoutSurveyEnglish', 'Tell us about your stay by answering our survey.'),
	('checkoutSurveySpanish', 'Cuéntenos cómo fue su estancia respondiendo a nuestra encuesta.')) s(name, propertyValue)
	ON property.name = s.name WHEN NOT MATCHED THEN INSERT VALUES (s.name, s.propertyValue);
