/*
 * Holds a post's author as a serializable bean of fifteen string fields, each with a plain getter
 * and setter and no checks, so every value is null until set. MyWorldPost and PostDetailEntity
 * both keep an instance by reference. Because this type is serializable, it can be written out as
 * part of a serialized MyWorldPost. Getters return the stored references directly.
 */
package in.ralnedex.punch.entity;

import java.io.Serializable;

/**
 * No constructor is declared, so instances start empty and are built up field by field through the
 * setters.
 */
public class PostAuthor implements Serializable {
    private String authorId;
    private String authorName;
    private String authorGroup;
    private String authorRID;
    /**
     * The image address is stored exactly as given; nothing here checks its form.
     */
    private String authorImageUrl;
    private String outUserSystemRole;
    private String outUserPostEmoted;
    private String authorClass;
    private String authorTitle;
    private String authorReaction;
    private String outUserLocationFollowed;
    /**
     * Network id and name are set independently, so nothing keeps them consistent with each other.
     */
    private String networkId;
    private String networkName;
    private String outPosted;
    private String outUserCategoryFollowed;

    public String getAuthorReaction() {
        return authorReaction;
    }

    public void setAuthorReaction(String authorReaction) {
        this.authorReaction = authorReaction;
    }

    public String getAuthorTitle() {
        return authorTitle;
    }

    public void setAuthorTitle(String authorTitle) {
        this.authorTitle = authorTitle;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorImageUrl() {
        return authorImageUrl;
    }

    public void setAuthorImageUrl(String authorImageUrl) {
        this.authorImageUrl = authorImageUrl;
    }

    /**
     * getAuthorRID keeps "RID" in capitals, yet JavaBeans introspection still derives the property
     * name authorRID, which matches the field.
     */
    public String getAuthorRID() {
        return authorRID;
    }

    public void setAuthorRID(String authorRID) {
        this.authorRID = authorRID;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorGroup() {
        return authorGroup;
    }

    public void setAuthorGroup(String authorGroup) {
        this.authorGroup = authorGroup;
    }

    public String getOutUserSystemRole() {
        return outUserSystemRole;
    }

    public void setOutUserSystemRole(String outUserSystemRole) {
        this.outUserSystemRole = outUserSystemRole;
    }

    public String getOutUserPostEmoted() {
        return outUserPostEmoted;
    }

    public void setOutUserPostEmoted(String outUserPostEmoted) {
        this.outUserPostEmoted = outUserPostEmoted;
    }

    public String getAuthorClass() {
        return authorClass;
    }

    public void setAuthorClass(String authorClass) {
        this.authorClass = authorClass;
    }

    public String getOutUserLocationFollowed() {
        return outUserLocationFollowed;
    }

    public void setOutUserLocationFollowed(String outUserLocationFollowed) {
        this.outUserLocationFollowed = outUserLocationFollowed;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getOutUserCategoryFollowed() {
        return outUserCategoryFollowed;
    }

    public void setOutUserCategoryFollowed(String outUserCategoryFollowed) {
        this.outUserCategoryFollowed = outUserCategoryFollowed;
    }

    public String getOutPosted() {
        return outPosted;
    }

    public void setOutPosted(String outPosted) {
        this.outPosted = outPosted;
    }

}
