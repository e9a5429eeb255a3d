// Part of the stub server's replacement of mobile_service.ashx: the repair order actions get_service_list,
// get_service_details, edit_service_examine, edit_service_wk, edit_service_purchase, edit_service_repair,
// edit_service_finish, and get_goods_list (goods and their categories from seed/repairs.json).
// One table "service" (orders) and one "service_parts" (their parts). service_status: 0 waiting for the technical
// department (examine), 1 material control (wk), 5 purchase, 2 production (repair), 3 customer service (finish),
// 4 finished. edit_service_examine with id 0 files a new order (status 0, to be confirmed by its applicant);
// each step is taken by a user with its right (service_examine, service_purchase, service_repair, service_finish),
// the material step by the stockman chosen at the examine step. Signatures arrive as base64 images and are stored
// with saveFile; their paths are answered in the details.
package com.sollero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RepairActions {
	private RepairActions() {
	}

	private static String str(Object o) {
		return MobileService.str(o).trim();
	}

	private static int intOf(Object o) {
		return MobileService.intOf(o);
	}

	private static String name(MobileService s, Object userid) {
		Map<String, Object> u = s.find("users", "id", intOf(userid));
		return u == null ? "" : MobileService.str(u.get("nick_name"));
	}

	private static boolean right(Map<String, Object> user, String flag) {
		return "True".equalsIgnoreCase(str(user.get(flag)));
	}

	/** The order the request names, or null. */
	private static Map<String, Object> order(MobileService s, Map<String, Object> req) {
		return s.find("service", "id", intOf(req.get("id")));
	}

	private static List<Object> parts(MobileService s, Object serviceId) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> p : s.table("service_parts")) {
			if (intOf(p.get("service_id")) == intOf(serviceId)) {
				Map<String, Object> m = new LinkedHashMap<>();
				for (String k : new String[] {"id", "title", "spec", "price", "quantity", "part_id", "unit", "stock_quantity"}) {
					m.put(k, p.get(k));
				}
				list.add(m);
			}
		}
		return list;
	}

	/** TrackingParts of the examine step: replaces the order's parts. Null when a part is not a known good. */
	private static List<Map<String, Object>> newParts(MobileService s, Object list) {
		List<Map<String, Object>> parts = new ArrayList<>();
		if (!(list instanceof List)) return parts;
		for (Object o : (List<?>) list) {
			if (!(o instanceof Map)) continue;
			Map<?, ?> p = (Map<?, ?>) o;
			Map<String, Object> good = s.find("goods", "id", intOf(p.get("part_id")));
			if (good == null) return null;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("title", str(p.get("title")).isEmpty() ? good.get("title") : str(p.get("title")));
			m.put("spec", str(p.get("spec")));
			m.put("price", p.get("price") == null ? good.get("sell_price") : p.get("price"));
			m.put("quantity", Math.max(1, intOf(p.get("quantity"))));
			m.put("part_id", intOf(p.get("part_id")));
			m.put("unit", str(p.get("unit")).isEmpty() ? str(good.get("unit")) : str(p.get("unit")));
			m.put("stock_quantity", 0);
			parts.add(m);
		}
		return parts;
	}

	private static String sign(MobileService s, Object base64) {
		String b = str(base64);
		return b.isEmpty() ? null : s.saveFile(MobileService.base64(b), "jpeg");
	}

	private static Map<String, Object> details(MobileService s, Map<String, Object> o) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[] {"id", "service_status", "add_time", "customer_name", "customer_tel", "customer_add",
				"customer_linkman_name", "remarks", "is_pay", "pay_cost", "examine_id", "examine_remarks", "examine_sign",
				"examine_time", "stockman_id", "stockman_remarks", "stockman_sign", "stockman_add_time", "buyer_id",
				"purchase_add_time", "purchase_remarks", "buyer_sign", "purchase_time", "serviceman_id",
				"repair_start_time", "repair_end_time", "repair_remarks", "serviceman_sign", "repair_time",
				"finish_result", "finish_remarks", "customer_sign"}) {
			m.put(k, o.get(k));
		}
		m.put("examine_name", name(s, o.get("examine_id")));
		m.put("stockman_name", name(s, o.get("stockman_id")));
		m.put("buyer_name", name(s, o.get("buyer_id")));
		m.put("serviceman_name", name(s, o.get("serviceman_id")));
		m.put("service_parts", parts(s, o.get("id")));
		return m;
	}

	/** A new order filed by the user: its applicant is the customer, the technical confirmation is theirs. */
	private static Map<String, Object> newOrder(MobileService s, Map<String, Object> user) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", s.nextId("service"));
		o.put("userid", user.get("id"));
		o.put("add_time", MobileService.now());
		o.put("service_status", 0);
		o.put("customer_id", 0);
		o.put("customer_name", str(user.get("nick_name")));
		o.put("customer_tel", str(user.get("mobile")));
		o.put("customer_add", str(user.get("address")));
		o.put("customer_linkman_name", str(user.get("nick_name")));
		o.put("is_pay", 0);
		o.put("pay_cost", 0);
		o.put("examine_id", user.get("id"));
		for (String k : new String[] {"stockman_id", "buyer_id", "serviceman_id", "finish_result"}) {
			o.put(k, 0);
		}
		for (String k : new String[] {"remarks", "examine_remarks", "examine_sign", "examine_time", "stockman_remarks",
				"stockman_sign", "stockman_add_time", "purchase_add_time", "purchase_remarks", "buyer_sign",
				"purchase_time", "repair_start_time", "repair_end_time", "repair_remarks", "serviceman_sign",
				"repair_time", "finish_remarks", "customer_sign", "finish_time"}) {
			o.put(k, "");
		}
		return o;
	}

	private static Map<String, Object> step(Map<String, Object> o, int status, String name) {
		if (o == null) return MobileService.fail("维修单不存在");
		if (intOf(o.get("service_status")) != status) return MobileService.fail("该维修单不在" + name + "环节");
		return null;
	}

	static void register(MobileService s) {
		// newest first, startid: before that id; getcount: page size
		s.register("get_service_list", (req, user) -> {
			return MobileService.list(s.table("service"), req, o -> true, o -> {
				Map<String, Object> m = new LinkedHashMap<>();
				for (String k : new String[] {"id", "add_time", "customer_name", "service_status"}) {
					m.put(k, o.get(k));
				}
				return m;
			});
		});

		s.register("get_service_details", (req, user) -> {
			Map<String, Object> o = order(s, req);
			if (o == null) return MobileService.fail("维修单不存在");
			return MobileService.reply(details(s, o));
		});
		// id 0 files a new order; otherwise the technical department confirms it: details, the three people, parts.
		s.register("edit_service_examine", (req, user) -> {
			if (!right(user, "service_examine")) return MobileService.fail("没有技术部确认的权限");
			int id = intOf(req.get("id"));
			Map<String, Object> o = null;
			if (id != 0) {
				o = order(s, req);
				Map<String, Object> refused = step(o, 0, "技术部确认");
				if (refused != null) return refused;
			}
			String remarks = str(req.get("ExamineRemarks"));
			if (remarks.isEmpty()) return MobileService.fail(id == 0 ? "请填写标题" : "请填写维修详情");
			int stockman = intOf(req.get("stockmanid"));
			int buyer = intOf(req.get("buyerid"));
			int serviceman = intOf(req.get("servicemanid"));
			if (id != 0) {
				if (s.find("users", "id", stockman) == null) return MobileService.fail("请选择物控部负责人");
				if (s.find("users", "id", buyer) == null) return MobileService.fail("请选择采购部负责人");
				if (s.find("users", "id", serviceman) == null) return MobileService.fail("请选择生产部负责人");
			}
			List<Map<String, Object>> parts = newParts(s, req.get("TrackingParts"));
			if (parts == null) return MobileService.fail("备件不存在");
			if (parts.isEmpty()) return MobileService.fail("请选择材料");
			if (str(req.get("ExamineSign")).isEmpty()) return MobileService.fail("请签字确认");
			synchronized (s) {
				if (o == null) {
					o = newOrder(s, user);
					o.put("remarks", remarks);
					s.table("service").add(o);
				} else {
					o.put("stockman_id", stockman);
					o.put("buyer_id", buyer);
					o.put("serviceman_id", serviceman);
					o.put("examine_id", user.get("id"));
					o.put("examine_time", MobileService.now());
					o.put("service_status", 1);
				}
				o.put("examine_remarks", remarks);
				o.put("examine_sign", sign(s, req.get("ExamineSign")));
				if (id != 0) s.table("service_parts").removeIf(p -> intOf(p.get("service_id")) == id);
				for (Map<String, Object> p : parts) {
					p.put("id", s.nextId("service_parts"));
					p.put("service_id", o.get("id"));
					s.table("service_parts").add(p);
				}
			}
			return MobileService.ok(id == 0 ? "维修申请已提交" : "提交成功");
		});
		// The stockman chosen at the examine step marks the parts to buy (stock_quantity 1) and signs.
		s.register("edit_service_wk", (req, user) -> {
			Map<String, Object> o = order(s, req);
			Map<String, Object> refused = step(o, 1, "物控部备料");
			if (refused != null) return refused;
			if (intOf(o.get("stockman_id")) != intOf(user.get("id"))) return MobileService.fail("只有指定的物控部负责人可以备料");
			if (str(req.get("stockmanremarks")).isEmpty()) return MobileService.fail("请填写备注");
			if (str(req.get("stockmansign")).isEmpty()) return MobileService.fail("请签字确认");
			Map<Integer, Integer> flags = new LinkedHashMap<>();
			if (req.get("TrackingParts") instanceof List) {
				for (Object p : (List<?>) req.get("TrackingParts")) {
					if (p instanceof Map) flags.put(intOf(((Map<?, ?>) p).get("id")), intOf(((Map<?, ?>) p).get("stock_quantity")) > 0 ? 1 : 0);
				}
			}
			synchronized (s) {
				int buy = 0;
				for (Map<String, Object> p : s.table("service_parts")) {
					if (intOf(p.get("service_id")) == intOf(o.get("id"))) buy += flags.getOrDefault(intOf(p.get("id")), 0);
				}
				if (buy == 0) return MobileService.fail("请选择需要采购的材料");
				for (Map<String, Object> p : s.table("service_parts")) {
					if (intOf(p.get("service_id")) == intOf(o.get("id"))) p.put("stock_quantity", flags.getOrDefault(intOf(p.get("id")), 0));
				}
				o.put("stockman_remarks", str(req.get("stockmanremarks")));
				o.put("stockman_sign", sign(s, req.get("stockmansign")));
				o.put("stockman_add_time", MobileService.now());
				o.put("service_status", 5);
			}
			return MobileService.ok("提交成功");
		});
		s.register("edit_service_purchase", (req, user) -> {
			if (!right(user, "service_purchase")) return MobileService.fail("没有采购部确认的权限");
			Map<String, Object> o = order(s, req);
			Map<String, Object> refused = step(o, 5, "采购部确认");
			if (refused != null) return refused;
			if (str(req.get("PurchaseTime")).isEmpty()) return MobileService.fail("请选择预计完成时间");
			if (str(req.get("PurchaseRemarks")).isEmpty()) return MobileService.fail("请填写备注");
			if (str(req.get("BuyerSign")).isEmpty()) return MobileService.fail("请签字");
			synchronized (s) {
				o.put("buyer_id", user.get("id"));
				o.put("purchase_add_time", str(req.get("PurchaseTime")));
				o.put("purchase_remarks", str(req.get("PurchaseRemarks")));
				o.put("buyer_sign", sign(s, req.get("BuyerSign")));
				o.put("purchase_time", MobileService.now());
				o.put("service_status", 2);
			}
			return MobileService.ok("提交成功");
		});
		s.register("edit_service_repair", (req, user) -> {
			if (!right(user, "service_repair")) return MobileService.fail("没有生产部维修的权限");
			Map<String, Object> o = order(s, req);
			Map<String, Object> refused = step(o, 2, "生产部维修");
			if (refused != null) return refused;
			String start = str(req.get("RepairStartTime"));
			String end = str(req.get("RepairEndTime"));
			if (start.isEmpty()) return MobileService.fail("请选择开工时间");
			if (end.isEmpty()) return MobileService.fail("请选择完成时间");
			if (end.compareTo(start) < 0) return MobileService.fail("完成时间不能早于开工时间");
			if (str(req.get("RepairRemarks")).isEmpty()) return MobileService.fail("请填写备注");
			if (str(req.get("RepairSign")).isEmpty()) return MobileService.fail("请签字");
			synchronized (s) {
				o.put("serviceman_id", user.get("id"));
				o.put("repair_start_time", start);
				o.put("repair_end_time", end);
				o.put("repair_remarks", str(req.get("RepairRemarks")));
				o.put("serviceman_sign", sign(s, req.get("RepairSign")));
				o.put("repair_time", MobileService.now());
				o.put("service_status", 3);
			}
			return MobileService.ok("提交成功");
		});
		// FinishResult: 3 satisfied, 2 fair, 1 not satisfied
		s.register("edit_service_finish", (req, user) -> {
			if (!right(user, "service_finish")) return MobileService.fail("没有客服部回访的权限");
			Map<String, Object> o = order(s, req);
			Map<String, Object> refused = step(o, 3, "客服部回访");
			if (refused != null) return refused;
			int result = intOf(req.get("FinishResult"));
			if (result < 1 || result > 3) return MobileService.fail("请选择客户评价");
			if (str(req.get("FinishRemarks")).isEmpty()) return MobileService.fail("请填写备注");
			if (str(req.get("CustomerSign")).isEmpty()) return MobileService.fail("请签字");
			synchronized (s) {
				o.put("finish_result", result);
				o.put("finish_remarks", str(req.get("FinishRemarks")));
				o.put("customer_sign", sign(s, req.get("CustomerSign")));
				o.put("finish_time", MobileService.now());
				o.put("service_status", 4);
			}
			return MobileService.ok("提交成功");
		});
		// type "category": the categories; otherwise goods by id: category_id (0 all), startid: after that id,
		// getcount: page size (0 all)
		s.register("get_goods_list", (req, user) -> {
			List<Object> data = new ArrayList<>();
			if ("category".equals(str(req.get("type")))) {
				for (Map<String, Object> c : s.table("goods_category")) {
					Map<String, Object> m = new LinkedHashMap<>();
					for (String k : new String[] {"id", "channel_id", "title"}) {
						m.put(k, c.get(k));
					}
					data.add(m);
				}
			} else {
				int category = intOf(req.get("category_id"));
				int startid = intOf(req.get("startid"));
				int count = intOf(req.get("getcount"));
				for (Map<String, Object> g : s.table("goods")) {
					if ((category == 0 || intOf(g.get("category_id")) == category)
							&& intOf(g.get("id")) > startid && (count <= 0 || data.size() < count)) {
						Map<String, Object> m = new LinkedHashMap<>(g);
						Map<String, Object> c = s.find("goods_category", "id", intOf(g.get("category_id")));
						m.put("category_name", c == null ? "" : c.get("title"));
						data.add(m);
					}
				}
			}
			return MobileService.reply(MobileService.data(data));
		});
	}
}
