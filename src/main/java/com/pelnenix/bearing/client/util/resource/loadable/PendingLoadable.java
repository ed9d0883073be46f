/*
 * Pairs a themed loadable with a fallback and presents the themed one as itself. Path, URL, id,
 * exists, bundled, icon and the load callbacks all delegate to it, with null-safe defaults when it
 * is absent. The fallback is only stored and, when it extends BaseLoadable, flagged as a fallback,
 * and none of the delegating methods read it.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import androidx.annotation.Nullable;

public class PendingLoadable extends BaseLoadable{
	ILoadable _themed, _fallback;
	public PendingLoadable(ILoadable themed, ILoadable fallback){
		setThemed(themed);
        setFallback(fallback);
	}

    public void setFallback(ILoadable fallback) {
        _fallback = fallback;
        // Other ILoadable implementations are stored without the flag.
        if(_fallback instanceof BaseLoadable){
            ((BaseLoadable)_fallback).setIsFallback(true);
        }
    }

    public ILoadable getFallback(){ return _fallback;}

	public void setThemed(ILoadable themed) {
		this._themed = themed;
	}

	public ILoadable getThemed() {
		return _themed;
	}
    @Nullable
    @Override
    public String getAssetPath() {
        return _themed != null ? _themed.getAssetPath() : null;
    }

    @Nullable
    @Override
    public String getAssetUrl() {
        return _themed != null ? _themed.getAssetUrl() : null;
    }

    @Override
    public int getId() {
        return _themed != null ? _themed.getId() : 0;
    }

    @Override
    public boolean exists() {
        // A null themed loadable counts as not existing, whatever the fallback holds.
        return _themed != null && _themed.exists();
    }

    @Override
    public boolean isBundled() {
        return _themed != null && _themed.isBundled();
    }

    @Override
    public boolean isIcon() {
        return getThemed() != null ? getThemed().isIcon() : false;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two pending loadables match when their delegated paths and URLs are equal, with two
        // nulls counting as equal, and their isTintable values agree. The fallback and the tint
        // color are not compared.
        if (obj instanceof PendingLoadable) {
            PendingLoadable other = (PendingLoadable) obj;

            if(other.getAssetPath() == null){
                if (getAssetPath() != null) {
                    return false;
                }
            } else if(!other.getAssetPath().equals(getAssetPath())) {
                return false;
            }

            if(other.getAssetUrl() == null){
                if(getAssetUrl() != null){
                    return false;
                }
            } else if(!other.getAssetUrl().equals(getAssetUrl())){
                return false;
            }

            return (this.isTintable() == other.isTintable());
        }
        // Other types fall through to Object's identity comparison, since BaseLoadable does not
        // override equals.
        return super.equals(obj);
    }

    @Override
    public void didStartLoad(boolean fromCache) {
        if(getThemed() != null){
            getThemed().didStartLoad(fromCache);
        }
    }

    @Override
    public void didFinishLoad(boolean fromCache) {
        if(getThemed() != null){
            getThemed().didFinishLoad(fromCache);
        }
    }

    @Override
    public void didFailLoad(boolean fromCache) {
        if(getThemed() != null){
            getThemed().didFailLoad(fromCache);
        }
    }
}
