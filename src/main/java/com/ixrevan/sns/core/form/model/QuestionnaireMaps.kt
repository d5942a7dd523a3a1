/*
 * Reads and writes answers held in a questionnaire's nested section maps, laid out as section key,
 * then "items", then question key, then a map with a "value" string and a "values" list. The
 * getters walk that chain and give null once a level is missing or has the wrong type. putItem
 * rebuilds the levels it touches from copies, puts the section back into sections and returns the
 * same receiver; ensurePath uses it to add an empty section only when none exists.
 */
package com.ixrevan.sns.core.form.model

// Each part of a path selects the next nested map; splitting without delimiters keeps the whole path as one key.
@Suppress("UNCHECKED_CAST")
fun Questionnaire.getMapAt(path: String?): Map<String, Any>? {
    if (path == null)
        return null

    // sections may itself be null, in which case the safe call leaves current null and the
    // function returns null.
    var current: Map<*, *>? = sections
    path.split(*charArrayOf()).forEach {
        current = current?.get(it) as? Map<*, *>
        if (current == null)
            return null
    }
    return current as Map<String, Any>?
}

fun Questionnaire.getValueAt(sectionPath: String?, questionPath: String?): String? {
    if (questionPath == null)
        return null
    if (sectionPath == null)
        return null

    // A missing section gives null here, and every later lookup stays null through the safe calls.
    var items: Map<*, *>? = getMapAt(sectionPath)
    "items".split(*charArrayOf()).forEach {
        items = items?.get(it) as? Map<*, *>
    }
    var question: Map<*, *>? = items
    questionPath.split(*charArrayOf()).forEach {
        question = question?.get(it) as? Map<*, *>
    }
    // Example: after putItem("s1", "q1", "yes") on an empty questionnaire, this returns "yes".
    return question?.get("value") as? String
}

@Suppress("UNCHECKED_CAST")
fun Questionnaire.getValuesAt(sectionPath: String?, questionPath: String?): List<String>? {
    if (questionPath == null)
        return null
    if (sectionPath == null)
        return null

    var items: Map<*, *>? = getMapAt(sectionPath)
    "items".split(*charArrayOf()).forEach {
        items = items?.get(it) as? Map<*, *>
    }
    var question: Map<*, *>? = items
    questionPath.split(*charArrayOf()).forEach {
        question = question?.get(it) as? Map<*, *>
    }
    return question?.get("values") as? List<String>
}

fun Questionnaire.ensurePath(sectionPath: String?): Questionnaire {
    // A null sectionPath also takes this branch, and putItem then returns the receiver untouched.
    return if (getMapAt(sectionPath) == null) {
        putItem(sectionPath, null, null)
    } else
        this
}

fun Questionnaire.putItem(
    sectionPath: String?,
    questionPath: String?,
    inputValue: Any?
): Questionnaire {
    if (sectionPath == null) return this

    var current: Map<*, *>? = sections
    sectionPath.split(*charArrayOf()).forEach {
        current = current?.get(it) as? Map<*, *>
    }

    // Each nested level is copied with toMutableMap before editing, so maps that callers read
    // earlier are not modified.
    val question = current?.toMutableMap() ?: HashMap()
    if (questionPath != null) {
        var items: Map<*, *>? = question
        "items".split(*charArrayOf()).forEach {
            items = items?.get(it) as? Map<*, *>
        }
        val itemsDict = items?.toMutableMap() ?: HashMap()
        var item: Map<*, *>? = itemsDict
        questionPath.split(*charArrayOf()).forEach {
            item = item?.get(it) as? Map<*, *>
        }
        val itemMap = item?.toMutableMap() ?: HashMap()
        var value = itemMap["value"] as? String
        var values = itemMap["values"] as? List<*>
        // A String or null replaces value, and a List or null replaces values, so null clears both
        // while any other type leaves both as they were.
        if (inputValue is String? && (value != inputValue)) {
            value = inputValue as String?
        }
        if ((inputValue is List<*> || inputValue == null) && (values != inputValue)) {
            values = inputValue as List<*>?
        }
        itemMap["value"] = value
        itemMap["values"] = values
        itemsDict[questionPath] = itemMap
        question["items"] = itemsDict
    } else {
        // Without a question path, the section's existing items are replaced by an empty map.
        question["items"] = LinkedHashMap<String, Map<String, Any>>()
    }

    if (sections == null) {
        sections = LinkedHashMap()
    }
    // The receiver is changed in place, and the returned instance is that same object.
    sections?.put(sectionPath, question)
    return this
}
