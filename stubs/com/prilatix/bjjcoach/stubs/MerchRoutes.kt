package com.prilatix.bjjcoach.stubs

// Stand-in backend routes for merch (tests and local runs only): the product catalogue and
// the sales/restock log, listed and added to, in the MerchProductDto / MerchDashboardTransactionDto
// shapes. Each coach starts with the rows of merch-seed.json (next to this file).

import com.prilatix.bjjcoach.stubs.BackendStandIn.Companion.MERCH_PRODUCTS
import com.prilatix.bjjcoach.stubs.BackendStandIn.Companion.MERCH_TRANSACTIONS
import com.prilatix.bjjcoach.stubs.BackendStandIn.HttpError
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalDate
import java.util.UUID

internal fun BackendStandIn.merchRoutes() {
    route("GET", "/merch/products") {
        page(coach.table(MERCH_PRODUCTS).values.sortedBy { it.str("name")?.lowercase() })
    }
    // A new product: the stand-in gives the ids of it, its variants and sizes, and its stock totals.
    route("POST", "/merch/products") {
        if (body.str("name").isNullOrBlank()) throw HttpError(400, "name is required")
        val id = "prod-${UUID.randomUUID()}"
        val variants = (body["variants"] as? JsonArray).orEmpty().mapIndexed { v, variant ->
            val variantId = "$id-v${v + 1}"
            val sizes = ((variant as JsonObject)["sizes"] as? JsonArray).orEmpty().mapIndexed { s, size ->
                JsonObject(size as JsonObject + ids("$variantId-s${s + 1}", "variantId" to variantId))
            }
            JsonObject(variant + ids(variantId, "productId" to id) + ("sizes" to JsonArray(sizes)))
        }
        val now = JsonPrimitive(nowIso())
        val product = JsonObject(
            body + ids(id, "coachId" to coach.id) + mapOf(
                "variants" to JsonArray(variants),
                "createdAt" to now,
                "updatedAt" to now,
            )
        ).withStockTotals()
        coach.table(MERCH_PRODUCTS)[id] = product
        status = 201
        single(product)
    }
    route("GET", "/merch/products/{id}") {
        single(coach.table(MERCH_PRODUCTS)[params.getValue("id")] ?: throw HttpError(404, "No such product"))
    }
    route("GET", "/merch/transactions") {
        page(coach.table(MERCH_TRANSACTIONS).values.sortedByDescending { it.str("date") })
    }
    // A sale or restock: the stand-in gives the ids, its number, each line's total and the amount,
    // and moves the stock of each line's size (a sale lowers it, a restock raises it).
    route("POST", "/merch/transactions") {
        val lines = (body["lineItems"] as? JsonArray).orEmpty().map { it as JsonObject }
        if (lines.isEmpty()) throw HttpError(400, "lineItems is required")
        val table = coach.table(MERCH_TRANSACTIONS)
        val number = 1001 + table.size
        val id = "mtx-$number"
        val now = JsonPrimitive(nowIso())
        val items = lines.mapIndexed { i, line ->
            val total = line.int("quantity").toLong() * (line.str("unitPriceCents")?.toLongOrNull() ?: 0L)
            JsonObject(
                line + ids("$id-l${i + 1}", "transactionId" to id) +
                    mapOf("lineTotalCents" to JsonPrimitive(total), "createdAt" to now, "updatedAt" to now)
            )
        }
        val prefix = if (lines.first().str("kind") == "restock") "R" else "S"
        val row = JsonObject(
            body + ids(id, "displayNumber" to "$prefix-$number") + mapOf(
                "amount" to JsonPrimitive(items.sumOf { it.str("lineTotalCents")!!.toLong() } / 100.0),
                "date" to JsonPrimitive(body.str("date") ?: LocalDate.now().toString()),
                "lineItems" to JsonArray(items),
            )
        )
        table[id] = row
        val products = coach.table(MERCH_PRODUCTS)
        for (line in lines) {
            val change = when (line.str("kind")) { "sale" -> -line.int("quantity"); "restock" -> line.int("quantity"); else -> 0 }
            products.moveStock(line.str("sizeOptionId"), change)
        }
        status = 201
        single(row)
    }
    route("GET", "/merch/transactions/{id}") {
        single(coach.table(MERCH_TRANSACTIONS)[params.getValue("id")] ?: throw HttpError(404, "No such transaction"))
    }
}

/** The product with its totalStock and isLowStock (at most lowStockThreshold, 3 when not given) worked out from its sizes. */
private fun JsonObject.withStockTotals(): JsonObject {
    val stock = sizes().sumOf { it.int("stockOnHand") }
    val low = stock <= (str("lowStockThreshold")?.toIntOrNull() ?: 3)
    return JsonObject(this + mapOf("totalStock" to JsonPrimitive(stock), "isLowStock" to JsonPrimitive(low)))
}

private fun JsonObject.sizes() = (this["variants"] as? JsonArray).orEmpty()
    .flatMap { ((it as JsonObject)["sizes"] as? JsonArray).orEmpty() }.map { it as JsonObject }

/** Adds [change] to the stockOnHand of the size [sizeId] in these products; an unknown size moves nothing. */
private fun MutableMap<String, JsonObject>.moveStock(sizeId: String?, change: Int) {
    val entry = entries.firstOrNull { (_, p) -> p.sizes().any { it.str("id") == sizeId } } ?: return
    val variants = (entry.value["variants"] as JsonArray).map { variant ->
        val sizes = ((variant as JsonObject)["sizes"] as? JsonArray).orEmpty().map { size ->
            size as JsonObject
            if (size.str("id") != sizeId) size
            else JsonObject(size + ("stockOnHand" to JsonPrimitive(size.int("stockOnHand") + change)))
        }
        JsonObject(variant + ("sizes" to JsonArray(sizes)))
    }
    entry.setValue(JsonObject(entry.value + ("variants" to JsonArray(variants))).withStockTotals())
}

/** The "id" of a new row and the one other key that ties it to its parent. */
private fun ids(id: String, link: Pair<String, String>) =
    mapOf("id" to JsonPrimitive(id), link.first to JsonPrimitive(link.second))

private fun JsonObject.int(key: String): Int = str(key)?.toIntOrNull() ?: 0
