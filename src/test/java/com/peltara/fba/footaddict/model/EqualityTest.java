/*
 * Checks the equals and hashCode rules of the model classes, on which list lookups and duplicate
 * checks depend. Team and Match objects compare by kind and id. Category, Article, ListEntry and
 * LabeledValue are each matched on a single key field. A Match copied through Java serialization
 * still equals the live one, keeps its league link and comes back with an empty article list.
 */
package com.peltara.fba.footaddict.model;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The equality rules that lookups and dedupe rest on.
 */
public class EqualityTest {

    /**
     * Makes a deep copy by writing the object to a byte array with ObjectOutputStream and reading
     * it back. The copy contains only what serialization keeps. Any non-serializable field reached
     * from the object makes writeObject throw, which fails the test.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(object);
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void eventsAreEqualByKindAndId() throws Exception {
        Team league = new Team("1");
        Match club = new Match("c1");
        club.setDetail(league);
        league.getMatches().add(club);
        club.getArticles().add(new Article());

        assertEquals(new Match("c1"), club);
        assertEquals(new Match("c1").hashCode(), club.hashCode());
        assertNotEquals(new Team("c1"), club);
        assertNotEquals(new Match("c2"), club);
        // List.contains uses equals, so a fresh Team("1") in the list stands for the league parsed
        // elsewhere.
        assertTrue(Arrays.asList(new Team("2"), new Team("1")).contains(league));

        // what an Intent carries matches the live object; the caches stay behind
        Match carried = copy(club);
        assertEquals(club, carried);
        assertEquals(league, carried.getDetail());
        assertTrue(carried.getArticles().isEmpty());
    }

    @Test
    public void valuesAreEqualByTheirKey() throws Exception {
        Category category = new Category();
        // Equality follows setName only. The other category has no code and still matches.
        category.setName("13");
        category.setCode("Top 14");
        Category other = new Category();
        other.setName("13");
        assertEquals(category, other);
        assertEquals(category.hashCode(), other.hashCode());

        Article article = new Article();
        article.setId("n1");
        assertEquals(article, copy(article));
        // Two articles without an id are not equal, so a missing id never merges entries.
        assertNotEquals(new Article(), new Article());

        Player source = new Player();
        // Entries match on the image URL alone. The two Player sources here are different objects.
        assertEquals(new ListEntry(source, "http://img.example/1.jpg"), new ListEntry(new Player(), "http://img.example/1.jpg"));
        assertNotEquals(new ListEntry(source, "http://img.example/1.jpg"), new ListEntry(source, "http://img.example/2.jpg"));

        LabeledValue language = new LabeledValue(0, "fr", 0);
        language.setLabel("fr-be");
        // Matching ignores both ints and uses the text after setLabel: "fr-be" is found, and a
        // lone "fr" is not.
        assertTrue(Arrays.asList(new LabeledValue(1, "fr", 2), new LabeledValue(3, "fr-be", 4)).contains(language));
        assertFalse(Arrays.asList(new LabeledValue(1, "fr", 2)).contains(language));
    }
}
