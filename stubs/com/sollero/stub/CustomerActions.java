// Part of the stub server's replacement of mobile_service.ashx: customers and their contacts (add_customer,
// edit_customer, get_customer, get_customer_details, add_linkman, edit_linkman, get_customer_links, get_customer_links_details).
package com.sollero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables "customers" (userid: who added it) and "linkmen" (customer_id; is_main 1 for the main contact, the first one
 * added with the customer). A user of role 1 sees and edits every customer, any other user the customers they added.
 */
final class CustomerActions {
	private CustomerActions() {
	}

	private static String str(Object o) {
		return MobileService.str(o);
	}

	static boolean visible(Map<String, Object> customer, Map<String, Object> user) {
		return MobileService.intOf(user.get("roleid")) == 1
				|| MobileService.intOf(customer.get("userid")) == MobileService.intOf(user.get("id"));
	}

	/** The customer by id if the user may see it, else null. */
	static Map<String, Object> customer(MobileService s, Object id, Map<String, Object> user) {
		Map<String, Object> c = s.find("customers", "id", MobileService.intOf(id));
		return c != null && visible(c, user) ? c : null;
	}

	/** A picture the app sends: "" for none, a path the stub serves (kept as it is), or base64 (stored, its path). */
	static String image(MobileService s, Object sent) {
		String v = str(sent).trim();
		if (v.isEmpty() || v.startsWith("/upload/")) return v;
		return s.saveFile(MobileService.base64(v), "jpg");
	}

	/** The area the app sends must be a city (an area under a province). */
	static boolean isCity(MobileService s, Object areaid) {
		Map<String, Object> a = s.find("areas", "id", MobileService.intOf(areaid));
		return a != null && MobileService.intOf(a.get("parentid")) != 0;
	}

	static Map<String, Object> item(Map<String, Object> c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.get("id"));
		m.put("title", str(c.get("title")));
		m.put("types", MobileService.intOf(c.get("types")));
		m.put("area_id", MobileService.intOf(c.get("area_id")));
		for (String k : new String[] {"address", "telphone", "fax", "img_url", "link_url", "lat", "lng", "remarks", "add_time"}) {
			m.put(k, str(c.get(k)));
		}
		return m;
	}

	static Map<String, Object> linkman(Map<String, Object> l) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", l.get("id"));
		m.put("customer_id", MobileService.intOf(l.get("customer_id")));
		for (String k : new String[] {"true_name", "email", "nick_name", "avatar", "sex", "birthday", "telphone", "fax",
				"mobile", "qq", "address", "department"}) {
			m.put(k, str(l.get(k)));
		}
		return m;
	}

	/** The customer's contacts, the main one first. */
	static List<Map<String, Object>> linkmen(MobileService s, Object customerId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> l : s.table("linkmen")) {
			if (MobileService.intOf(l.get("customer_id")) == MobileService.intOf(customerId)) {
				if (MobileService.intOf(l.get("is_main")) == 1) out.add(0, l);
				else out.add(l);
			}
		}
		return out;
	}

	/** Copies the contact fields that the request holds (under their own names, the name under key) into l. */
	static void fillLinkman(Map<String, Object> req, String nameKey, Map<String, Object> l) {
		if (req.containsKey(nameKey)) l.put("true_name", str(req.get(nameKey)).trim());
		for (String k : new String[] {"email", "sex", "telphone", "qq", "mobile", "department", "address", "birthday"}) {
			if (req.containsKey(k)) l.put(k, str(req.get(k)));
		}
	}

	static void register(MobileService s) {
		// crsname, areaid (a city), address, telphone, fax, website, remarks, lat, lng, types, images (base64 or "");
		// linkman: contacts, the first one the main contact
		s.register("add_customer", (req, user) -> {
			String title = str(req.get("crsname")).trim();
			if (title.isEmpty()) return MobileService.fail("请输入客户名称");
			if (!isCity(s, req.get("areaid"))) return MobileService.fail("请选择城市");
			synchronized (s) {
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("id", s.nextId("customers"));
				c.put("userid", user.get("id"));
				c.put("title", title);
				c.put("types", MobileService.intOf(req.get("types")));
				c.put("area_id", MobileService.intOf(req.get("areaid")));
				c.put("address", str(req.get("address")));
				c.put("telphone", str(req.get("telphone")));
				c.put("fax", str(req.get("fax")));
				c.put("img_url", image(s, req.get("images")));
				c.put("link_url", str(req.get("website")));
				c.put("lat", str(req.get("lat")));
				c.put("lng", str(req.get("lng")));
				c.put("remarks", str(req.get("remarks")));
				c.put("add_time", MobileService.now());
				s.table("customers").add(c);
				if (req.get("linkman") instanceof List) {
					for (Object o : (List<?>) req.get("linkman")) {
						if (!(o instanceof Map)) continue;
						@SuppressWarnings("unchecked")
						Map<String, Object> one = (Map<String, Object>) o;
						Map<String, Object> l = new LinkedHashMap<>();
						l.put("id", s.nextId("linkmen"));
						l.put("customer_id", c.get("id"));
						l.put("is_main", linkmen(s, c.get("id")).isEmpty() ? 1 : 0);
						l.put("avatar", image(s, one.get("avatar")));
						fillLinkman(one, "true_name", l);
						l.put("add_time", MobileService.now());
						s.table("linkmen").add(l);
					}
				}
			}
			return MobileService.ok("添加成功");
		});
		// id; changes only the fields sent. lat and lng only when not blank (the edit screen sends them blank);
		// linkman: the first element's fields go to the main contact
		s.register("edit_customer", (req, user) -> {
			Map<String, Object> c = customer(s, req.get("id"), user);
			if (c == null) return MobileService.fail("客户不存在");
			if (req.containsKey("crsname") && str(req.get("crsname")).trim().isEmpty()) return MobileService.fail("请输入客户名称");
			if (req.containsKey("areaid") && !isCity(s, req.get("areaid"))) return MobileService.fail("请选择城市");
			synchronized (s) {
				if (req.containsKey("crsname")) c.put("title", str(req.get("crsname")).trim());
				if (req.containsKey("types")) c.put("types", MobileService.intOf(req.get("types")));
				if (req.containsKey("areaid")) c.put("area_id", MobileService.intOf(req.get("areaid")));
				for (String k : new String[] {"address", "telphone", "fax", "remarks"}) {
					if (req.containsKey(k)) c.put(k, str(req.get(k)));
				}
				if (req.containsKey("website")) c.put("link_url", str(req.get("website")));
				if (req.containsKey("images")) c.put("img_url", image(s, req.get("images")));
				if (!str(req.get("lat")).trim().isEmpty() && !str(req.get("lng")).trim().isEmpty()) {
					c.put("lat", str(req.get("lat")).trim());
					c.put("lng", str(req.get("lng")).trim());
				}
				if (req.get("linkman") instanceof List && !((List<?>) req.get("linkman")).isEmpty()
						&& ((List<?>) req.get("linkman")).get(0) instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> one = (Map<String, Object>) ((List<?>) req.get("linkman")).get(0);
					List<Map<String, Object>> ls = linkmen(s, c.get("id"));
					Map<String, Object> main = ls.isEmpty() ? null : ls.get(0);
					if (main == null) {
						main = new LinkedHashMap<>();
						main.put("id", s.nextId("linkmen"));
						main.put("customer_id", c.get("id"));
						main.put("is_main", 1);
						main.put("add_time", MobileService.now());
						s.table("linkmen").add(main);
					}
					// the customer form holds the name, sex, department, numbers and e-mail; it sends the rest blank
					for (String k : new String[] {"true_name", "email", "sex", "telphone", "qq", "mobile", "department"}) {
						if (one.containsKey(k)) main.put(k, str(one.get(k)));
					}
				}
			}
			return MobileService.ok("修改成功");
		});
		// kewords: part of the name, address or telephone; types and areaid (a city or a province) 0 for any;
		// startid and getcount page newest first
		s.register("get_customer", (req, user) -> {
			String kw = str(req.get("kewords")).trim();
			int types = MobileService.intOf(req.get("types"));
			int areaid = MobileService.intOf(req.get("areaid"));
			return MobileService.list(s.table("customers"), req, c -> {
				Map<String, Object> area = s.find("areas", "id", MobileService.intOf(c.get("area_id")));
				return visible(c, user)
						&& (str(c.get("title")).contains(kw) || str(c.get("address")).contains(kw) || str(c.get("telphone")).contains(kw))
						&& (types == 0 || MobileService.intOf(c.get("types")) == types)
						&& (areaid == 0 || MobileService.intOf(c.get("area_id")) == areaid
								|| (area != null && MobileService.intOf(area.get("parentid")) == areaid));
			}, CustomerActions::item);
		});
		// id: the customer, with its area and province names and its contacts (main one first)
		s.register("get_customer_details", (req, user) -> {
			Map<String, Object> c = customer(s, req.get("id"), user);
			if (c == null) return MobileService.fail("客户不存在");
			Map<String, Object> m = item(c);
			m.remove("add_time");
			Map<String, Object> area = s.find("areas", "id", MobileService.intOf(c.get("area_id")));
			Map<String, Object> parent = area == null ? null : s.find("areas", "id", MobileService.intOf(area.get("parentid")));
			m.put("area_name", area == null ? "" : str(area.get("name")));
			m.put("area_parent_name", parent == null ? "" : str(parent.get("name")));
			List<Object> ls = new ArrayList<>();
			for (Map<String, Object> l : linkmen(s, c.get("id"))) {
				ls.add(linkman(l));
			}
			m.put("linkman", ls);
			return MobileService.reply(m);
		});
		// customerid, truename, sex, telphone, mobile, qq, email, department, address, birthday, avatar (base64, may be absent)
		s.register("add_linkman", (req, user) -> {
			Map<String, Object> c = customer(s, req.get("customerid"), user);
			if (c == null) return MobileService.fail("客户不存在");
			if (str(req.get("truename")).trim().isEmpty()) return MobileService.fail("请填写联系人姓名");
			synchronized (s) {
				Map<String, Object> l = new LinkedHashMap<>();
				l.put("id", s.nextId("linkmen"));
				l.put("customer_id", c.get("id"));
				l.put("is_main", linkmen(s, c.get("id")).isEmpty() ? 1 : 0);
				l.put("avatar", image(s, req.get("avatar")));
				fillLinkman(req, "truename", l);
				l.put("add_time", MobileService.now());
				s.table("linkmen").add(l);
			}
			return MobileService.ok("添加成功");
		});
		// id: the contact; the fields of add_linkman, changed only where sent
		s.register("edit_linkman", (req, user) -> {
			Map<String, Object> l = s.find("linkmen", "id", MobileService.intOf(req.get("id")));
			if (l == null || customer(s, l.get("customer_id"), user) == null) return MobileService.fail("联系人不存在");
			if (req.containsKey("truename") && str(req.get("truename")).trim().isEmpty()) return MobileService.fail("请填写联系人姓名");
			synchronized (s) {
				fillLinkman(req, "truename", l);
				if (req.containsKey("avatar")) l.put("avatar", image(s, req.get("avatar")));
			}
			return MobileService.ok("修改成功");
		});
		// the contacts of the customers the user sees; kewords: part of the name, a number or the customer's name;
		// startid and getcount page newest first. nick_name carries the customer's name.
		s.register("get_customer_links", (req, user) -> {
			String kw = str(req.get("kewords")).trim();
			return MobileService.list(s.table("linkmen"), req, l -> {
				Map<String, Object> c = customer(s, l.get("customer_id"), user);
				return c != null && (str(l.get("true_name")).contains(kw) || str(l.get("mobile")).contains(kw)
						|| str(l.get("telphone")).contains(kw) || str(c.get("title")).contains(kw));
			}, l -> {
				Map<String, Object> c = s.find("customers", "id", MobileService.intOf(l.get("customer_id")));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", l.get("id"));
				m.put("nick_name", str(c.get("title")));
				m.put("true_name", str(l.get("true_name")));
				m.put("mobile", str(l.get("mobile")));
				m.put("avatar", str(l.get("avatar")));
				return m;
			});
		});
		// id: the contact, with its customer's name, address, telephone and fax
		s.register("get_customer_links_details", (req, user) -> {
			Map<String, Object> l = s.find("linkmen", "id", MobileService.intOf(req.get("id")));
			Map<String, Object> c = l == null ? null : customer(s, l.get("customer_id"), user);
			if (c == null) return MobileService.fail("联系人不存在");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", l.get("id"));
			for (String k : new String[] {"true_name", "email", "sex", "birthday", "address", "mobile", "telphone", "fax",
					"department"}) {
				m.put(k, str(l.get(k)));
			}
			m.put("crs_title", str(c.get("title")));
			m.put("crs_address", str(c.get("address")));
			m.put("crs_telphone", str(c.get("telphone")));
			m.put("crs_fax", str(c.get("fax")));
			m.put("avatar", str(l.get("avatar")));
			return MobileService.reply(m);
		});
	}
}
