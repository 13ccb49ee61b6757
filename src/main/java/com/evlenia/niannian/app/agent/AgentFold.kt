/*
 * Keeps the visible agent transcript as an insertion-ordered map of cards keyed by item id,
 * together with a running token total and a restored flag. The map is filled either wholesale by
 * applySnapshot or one event at a time by applyEvent. Live events overwrite or extend the card
 * stored under the same id. attachImagePath later rewrites image cards in place. cards() reads out
 * the current order.
 */
package com.evlenia.niannian.app.agent

import org.json.JSONArray
import org.json.JSONObject

/**
 * Folds agent protocol events into an ordered [cards] snapshot.
 */
class AgentFold {
    /**
     * LinkedHashMap keeps the order in which each id was first inserted. Putting an existing key
     * again does not move it, so a card that later events update stays at its original position.
     */
    private val map = LinkedHashMap<String, AgentCard>()

    /**
     * Stays null until a tokenUsage event arrives. It is reset by clear and by threadSwitched;
     * applySnapshot leaves it unchanged.
     */
    var usageTokens: Long? = null
        private set

    /**
     * Only applySnapshot sets this flag; clear resets it to false.
     */
    var restored: Boolean = false
        private set

    /**
     * Returns a copy, so callers can hold the list while later events keep mutating the map.
     */
    fun cards(): List<AgentCard> = map.values.toList()

    fun clear() {
        map.clear(); usageTokens = null; restored = false
    }

    /**
     * Absorbs one event; returns true only when it changed visible state.
     *
     * Unparseable params and unsupported methods are ignored (no throw).
     */
    fun applyEvent(
        method: String,
        paramsJson: String,
    ): Boolean {
        // When params fail to parse they become null, so every branch that reads them returns
        // false; threadSwitched still works because it never reads them.
        val params = runCatching { JSONObject(paramsJson) }.getOrNull()

        // Accumulates streamed reasoning text into numbered slots, padding with empty strings so
        // indices can arrive out of order; e.g. parts ["a"] with index 2 and delta "x" gives
        // ["a","","x"]. Any non-Reasoning card under the same id is replaced.
        fun part(
            itemId: String,
            index: Int,
            delta: String,
        ) {
            val existing = map[itemId] as? AgentCard.Reasoning
            val parts = existing?.parts?.toMutableList() ?: mutableListOf()
            while (parts.size <= index) parts.add("")
            parts[index] = parts[index] + delta
            map[itemId] = AgentCard.Reasoning(itemId, parts)
        }

        when (method) {
            "thread/tokenUsage/updated" -> {
                // If the total object is missing, nothing changes; a missing totalTokens field is
                // read as 0 by optLong.
                val total = params?.optJSONObject("tokenUsage")?.optJSONObject("total") ?: return false
                usageTokens = total.optLong("totalTokens")
                return true
            }
            "item/agentMessage/delta" -> {
                val p = params ?: return false
                // Accepts either the camel-case or the snake-case id key.
                val id = p.optString("itemId").ifEmpty { p.optString("item_id") }
                if (id.isEmpty()) return false
                val delta = p.optString("delta")
                // Appends the delta to an existing Agent card; if the id holds another card type
                // or nothing, a new Agent card starts with just this delta.
                map[id] =
                    when (val existing = map[id]) {
                        is AgentCard.Agent -> existing.copy(text = existing.text + delta)
                        else -> AgentCard.Agent(id, delta)
                    }
                return true
            }
            "item/started", "item/updated", "item/completed" -> {
                val card =
                    AgentModels.itemToCard(params?.optJSONObject("item"))
                        ?: return false
                // An empty reasoning item for an id that is already present is ignored, so
                // lifecycle events do not wipe text gathered from deltas.
                if (card is AgentCard.Reasoning &&
                    card.text.isEmpty() &&
                    map.containsKey(card.id)
                ) return false
                map[card.id] = card
                return true
            }
            "item/reasoning/textDelta", "item/reasoning/summaryTextDelta" -> {
                val p = params ?: return false
                val id = p.optString("itemId").takeIf { it.isNotEmpty() } ?: return false
                // summaryIndex wins when present; otherwise contentIndex is used, and optInt reads
                // a missing value as 0.
                val idx = if (p.has("summaryIndex")) p.optInt("summaryIndex") else p.optInt("contentIndex")
                part(id, idx, p.optString("delta"))
                return true
            }
            "item/reasoning/summaryPartAdded" -> {
                val p = params ?: return false
                val id = p.optString("itemId").takeIf { it.isNotEmpty() } ?: return false
                // An empty delta only makes sure the slot exists.
                part(id, p.optInt("summaryIndex"), "")
                return true
            }
            "turn/completed" -> {
                val turn = params?.optJSONObject("turn") ?: return false
                // Only failed turns produce a card; every other status reports no change.
                if (turn.optString("status") != "failed") return false
                // Gives one error card per turn id, e.g. "err-t1", or "err-turn" when the id is
                // empty; a repeated failure overwrites it.
                val key = "err-" + turn.optString("id").ifEmpty { "turn" }
                val reason =
                    turn.optJSONObject("error")?.optString("message")
                        ?.takeIf { it.isNotEmpty() } ?: "turn failed"
                map[key] = AgentCard.TurnError(key, reason)
                return true
            }
            // A new conversation: drop all carryover (cards + usage).
            "threadSwitched" -> {
                clear(); return true
            }
            else -> return false
        }
    }

    /**
     * Replaces state from a snapshot of raw protocol items.
     *
     * [restoredFlag] marks the conversation as already underway on attach.
     * Malformed entries are skipped.
     */
    fun applySnapshot(
        itemsJson: String,
        restoredFlag: Boolean,
    ) {
        map.clear()
        this.restored = restoredFlag
        // The map is already cleared and the flag set, so unparseable JSON leaves an empty
        // transcript.
        val arr = runCatching { JSONArray(itemsJson) }.getOrNull() ?: return
        for (i in 0 until arr.length()) {
            // A duplicate id overwrites the earlier card but keeps its first position.
            AgentModels.itemToCard(arr.opt(i) as? JSONObject)?.let { map[it.id] = it }
        }
    }

    /**
     * Attaches a stored file path to an image card and drops its base64 data.
     * True if this image changed; false for a duplicate or unknown id.
     */
    fun attachImagePath(
        id: String,
        path: String,
    ): Boolean {
        val image = map[id] as? AgentCard.Image ?: return false
        // Returning false when nothing would change lets callers skip a redraw.
        if (image.path == path && image.base64.isEmpty()) return false
        map[id] = image.copy(base64 = "", path = path)
        return true
    }
}
