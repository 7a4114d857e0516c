package com.obroro.leucobotmodel.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Acesso ao banco de dados por JDBC. A URL vem da propriedade de sistema leucobot.db.url (padrão: um banco
 * H2 em arquivo no diretório de trabalho); o esquema de schema.sql, com os dados de referência, é criado no
 * primeiro uso.
 *
 * As leituras preenchem cada coluna no campo de mesmo nome da entidade; um rótulo como "room.number"
 * preenche o campo number do objeto em room.
 */
public class JDatabase {

	public static final String URL_PROPERTY = "leucobot.db.url";

	private static boolean created = false;

	public static synchronized Connection getConnection() throws Exception {
		Connection connection = DriverManager.getConnection(System.getProperty(URL_PROPERTY, "jdbc:h2:./leucobot"));
		if (!created) {
			try (InputStream in = JDatabase.class.getResourceAsStream("/schema.sql");
					Statement statement = connection.createStatement()) {
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
					if (!sql.isBlank()) {
						statement.execute(sql);
					}
				}
			}
			created = true;
		}
		return connection;
	}

	public static <T> List<T> read(Class<T> type, String sql, Object... params) throws Exception {
		List<T> list = new ArrayList<>();
		try (Connection connection = getConnection();
				PreparedStatement statement = prepare(connection, sql, params);
				ResultSet rs = statement.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				T entity = type.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					if (rs.getObject(i) != null) {
						set(entity, meta.getColumnLabel(i).split("\\."), 0, rs.getObject(i));
					}
				}
				list.add(entity);
			}
		}
		return list;
	}

	public static <T> T readOne(Class<T> type, String sql, Object... params) throws Exception {
		List<T> list = read(type, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Reads the rows of select that meet every criterion, each criteria key turned into its SQL condition
	 * with the value as a parameter (a condition without "?" takes no value). A null map reads every row;
	 * first and max, when not null, page the result.
	 */
	public static <T> List<T> readByCriteria(Class<T> type, String select, Map<Long, String> conditions,
			Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		StringBuilder sql = new StringBuilder(select);
		List<Object> params = new ArrayList<>();
		if (criteria != null) {
			String separator = " WHERE ";
			for (Map.Entry<Long, Object> criterion : criteria.entrySet()) {
				String condition = conditions.get(criterion.getKey());
				if (condition == null) {
					throw new IllegalArgumentException("Critério de busca desconhecido: " + criterion.getKey());
				}
				sql.append(separator).append(condition);
				if (condition.contains("?")) {
					params.add(criterion.getValue());
				}
				separator = " AND ";
			}
		}
		if (first != null) {
			sql.append(" OFFSET ? ROWS");
			params.add(first);
		}
		if (max != null) {
			sql.append(" FETCH NEXT ? ROWS ONLY");
			params.add(max);
		}
		return read(type, sql.toString(), params.toArray());
	}

	/**
	 * Runs an insert, update or delete and returns the generated key, or null when there is none.
	 */
	public static Object execute(String sql, Object... params) throws Exception {
		try (Connection connection = getConnection();
				PreparedStatement statement = prepare(connection, sql, params)) {
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				return keys.next() ? keys.getObject(1) : null;
			}
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws Exception {
		PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	private static void set(Object target, String[] path, int index, Object value) throws Exception {
		for (Field field : target.getClass().getDeclaredFields()) {
			if (field.getName().equalsIgnoreCase(path[index])) {
				field.setAccessible(true);
				if (index < path.length - 1) {
					if (field.get(target) == null) {
						field.set(target, field.getType().getDeclaredConstructor().newInstance());
					}
					set(field.get(target), path, index + 1, value);
				} else {
					field.set(target, convert(field.getType(), value));
				}
			}
		}
	}

	private static Object convert(Class<?> type, Object value) throws Exception {
		if (type == JsonObject.class) {
			return JsonParser.parseString(value.toString()).getAsJsonObject();
		}
		if (type == List.class) {
			return new ArrayList<>(Arrays.asList(value.toString().split(",")));
		}
		if (type.isEnum()) {
			for (Object constant : type.getEnumConstants()) {
				if (value.equals(type.getMethod("getId").invoke(constant))) {
					return constant;
				}
			}
		}
		return value;
	}
}
