/*
 * Scrambles the integer words held in a shared zzca object by running one long, fixed chain of
 * AND, OR, XOR and NOT steps over its fields, writing each result back into a field of that same
 * object. BitslicePermutation keeps only a reference to the object, so permute works purely by
 * side effect: any other holder of the same zzca sees the new values, and each call starts from
 * whatever values the previous call left behind. No step shifts, adds or rotates, so every bit of
 * a result comes only from the same bit position of its operands. Many fields serve first as
 * inputs and later as scratch, so the steps must run in exactly this order.
 */
package defaultpackage;

import com.google.android.gms.internal.zzca;

/**
 * Wraps one zzca and exposes its in-place mixing through the BlockTransform permute method; apart
 * from that reference the instance holds no state of its own.
 */
public final class BitslicePermutation implements BlockTransform {

    /**
     * Mutable word store that permute both reads and overwrites; the constructor keeps the
     * caller's reference rather than a copy, so every change made here is visible to all other
     * users of the same object.
     */
    private zzca state;
    
    /**
     * Stores the given reference as is; a null state is accepted here, but the first field access
     * in permute then throws NullPointerException.
     */
    private BitslicePermutation(zzca state) {
        this.state = state;
    }

    /**
     * The access argument is neither stored nor read; it only has to be supplied, and construction
     * is handed on to the private constructor.
     */
    public BitslicePermutation(zzca state, ConstructorAccess access) {
        this(state);
    }

    // Mixes the shared state words with fixed AND/OR/XOR/NOT steps; the array arguments are not read.
    @Override
    public final void permute(byte[] plaintext, byte[] buffer) {
        // Each assignment reads the current field values, so a field written earlier in this
        // method reaches every later step with its new value. zzzd starts as the bits common to
        // zzaac and zzabq; for example 1100 & 1010 gives 1000.
        state.zzzd = state.zzaac & state.zzabq;
        state.zzzd = state.zzael ^ state.zzzd;
        state.zzzd = state.zzzd | state.zzaas;
        // x & ~y clears in x every bit that is set in y: with zzzd 1101 and zzadw 0110 the result
        // is 1001. The same pattern recurs throughout to remove one word's bits from another.
        state.zzzd = state.zzzd & ~state.zzadw;
        state.zzafx = state.zzaac & ~state.zzzg;
        state.zzafx = state.zzaba ^ state.zzafx;
        // zzaeq absorbs the temporary built in zzafx and is then folded into zzzd, so zzzd ends as
        // the XOR of both chains; both temporaries must be complete before these two steps.
        state.zzaeq = state.zzafx ^ state.zzaeq;
        state.zzzd = state.zzaeq ^ state.zzzd;
        state.zzagb = state.zzaac & ~state.zzagb;
        state.zzagb = state.zzage ^ state.zzagb;
        state.zzaek = state.zzagb ^ state.zzaek;
        state.zzafu = state.zzaek ^ state.zzafu;
        // zzaek is reused as scratch only after the two steps above have consumed its previous
        // value; moving this assignment earlier would feed a different word into zzafu.
        state.zzaek = state.zzaac & ~state.zzzg;
        state.zzaek = state.zzabq ^ state.zzaek;
        state.zzacy = state.zzaek ^ state.zzacy;
        state.zzaeu = state.zzacy ^ state.zzaeu;
        state.zzacy = state.zzaac & ~state.zzaba;
        state.zzaau = state.zzacy ^ state.zzaau;
        state.zzabo = state.zzaau ^ state.zzabo;
        state.zzael = state.zzaac & state.zzael;
        state.zzael = state.zzaga ^ state.zzael;
        state.zzafo = state.zzael ^ state.zzafo;
        state.zzael = state.zzaas & state.zzael;
        state.zzael = state.zzabv ^ state.zzael;
        // XOR with zzaac flips the bits of zzagg where zzaac is set, e.g. 0110 ^ 0011 gives 0101,
        // before the result is masked by zzaas.
        state.zzagg = state.zzagg ^ state.zzaac;
        state.zzagg = state.zzaas & ~state.zzagg;
        state.zzagg = state.zzadz ^ state.zzagg;
        state.zzagg = state.zzadw | state.zzagg;
        state.zzagg = state.zzafo ^ state.zzagg;
        state.zzaea = state.zzadu ^ state.zzaea;
        state.zzacz = state.zzaea ^ state.zzacz;
        state.zzacg = state.zzacz ^ state.zzacg;
        // zzzh receives the folded result of the zzadu, zzaea, zzacz and zzacg chain; the block
        // that follows treats this new zzzh, together with zzzx and zzaan, as the source for many
        // derived words.
        state.zzzh = state.zzacg ^ state.zzzh;
        // zzacg, zzacz, zzaea and zzadu are rebuilt here as scratch from zzzh, zzzx and zzaan;
        // their earlier values have already been used. Worked bits: zzzx 1100 and zzzh 1010 give
        // zzacg 1110, and then zzaea = 1110 & ~1100 = 0010.
        state.zzacg = state.zzzx | state.zzzh;
        state.zzacz = state.zzaan | state.zzacg;
        state.zzaea = state.zzacg & ~state.zzzx;
        state.zzacg = state.zzacg & ~state.zzaan;
        state.zzacg = state.zzzh ^ state.zzacg;
        state.zzadu = state.zzzh & state.zzzx;
        state.zzafo = state.zzaan | state.zzadu;
        state.zzafo = state.zzaea ^ state.zzafo;
        state.zzafl = state.zzafo ^ state.zzafl;
        // Recomputes the OR from two steps earlier because zzafo, which held it, has since been
        // overwritten. zzadu ^ (zzaan | zzadu) then leaves only the bits of zzaan outside zzadu.
        state.zzaea = state.zzaan | state.zzadu;
        state.zzaea = state.zzadu ^ state.zzaea;
        state.zzadz = state.zzadu & ~state.zzaan;
        state.zzabv = state.zzaan | state.zzadu;
        state.zzabv = state.zzaaf & state.zzabv;
        state.zzaga = state.zzadu & ~state.zzaan;
        // zzadu ^ (zzadu & ~zzaan) reduces to zzadu & zzaan: with zzadu 1110 and zzaan 1010, zzadu
        // & ~zzaan is 0100 and the XOR gives 1010.
        state.zzaga = state.zzadu ^ state.zzaga;
        state.zzaga = state.zzaaf & ~state.zzaga;
        // From here zzadu holds the bits of zzafa outside zzzh, and the steps below derive zzaaz,
        // zzaau, zzacy and zzaek from it.
        state.zzadu = state.zzafa & ~state.zzzh;
        state.zzaaz = state.zzadu ^ state.zzaaz;
        state.zzaaz = state.zzadt | state.zzaaz;
        state.zzaau = state.zzaaj & ~state.zzadu;
        state.zzaau = state.zzadu ^ state.zzaau;
        state.zzaau = state.zzaau & ~state.zzadt;
        state.zzacy = state.zzaaj & ~state.zzadu;
        state.zzacy = state.zzzh ^ state.zzacy;
        state.zzaaz = state.zzacy ^ state.zzaaz;
        // Restores zzaaj & ~zzadu into zzacy because the two steps above replaced it; this copy is
        // kept for a later XOR with zzacp.
        state.zzacy = state.zzaaj & ~state.zzadu;
        state.zzaek = state.zzzh | state.zzadu;
        state.zzabq = state.zzaek & ~state.zzadt;
        state.zzaae = state.zzaek ^ state.zzaae;
        state.zzagb = state.zzaek ^ state.zzaaj;
        state.zzaek = state.zzaaj & state.zzaek;
        state.zzaek = state.zzadu ^ state.zzaek;
        state.zzage = state.zzaek & ~state.zzadt;
        state.zzaeq = state.zzaaj & ~state.zzzh;
        state.zzafx = state.zzadt | state.zzaeq;
        state.zzafx = state.zzagb ^ state.zzafx;
        state.zzafx = state.zzabb | state.zzafx;
        state.zzagb = state.zzzh ^ state.zzzx;
        state.zzabc = state.zzagb & ~state.zzaan;
        state.zzabc = state.zzzh ^ state.zzabc;
        state.zzafm = state.zzaaf & ~state.zzagb;
        state.zzafm = state.zzacg ^ state.zzafm;
        state.zzafm = state.zzaci & ~state.zzafm;
        state.zzacz = state.zzagb ^ state.zzacz;
        state.zzacz = state.zzaaf & ~state.zzacz;
        state.zzacz = state.zzabc ^ state.zzacz;
        state.zzabc = state.zzagb & ~state.zzaan;
        state.zzabc = state.zzzx ^ state.zzabc;
        state.zzacg = state.zzaaf & ~state.zzabc;
        state.zzacg = state.zzzh ^ state.zzacg;
        state.zzacg = state.zzaci & state.zzacg;
        state.zzacg = state.zzafl ^ state.zzacg;
        state.zzabc = state.zzaaf & ~state.zzabc;
        state.zzabc = state.zzaea ^ state.zzabc;
        state.zzabc = state.zzaci & ~state.zzabc;
        state.zzaea = state.zzaaf & ~state.zzagb;
        state.zzaea = state.zzafo ^ state.zzaea;
        state.zzaea = state.zzaci & state.zzaea;
        state.zzaea = state.zzacz ^ state.zzaea;
        state.zzacz = state.zzadt | state.zzaea;
        // zzacz has already taken zzadt | zzaea, so zzaea can now shrink to its part inside zzadt;
        // swapping these two statements would give zzacz the narrowed value.
        state.zzaea = state.zzaea & state.zzadt;
        state.zzadz = state.zzagb ^ state.zzadz;
        state.zzaga = state.zzadz ^ state.zzaga;
        state.zzafm = state.zzaga ^ state.zzafm;
        state.zzaga = state.zzadt | state.zzafm;
        state.zzaga = state.zzacg ^ state.zzaga;
        // zzadg keeps its old value folded in by XOR, so it carries state from one call to the
        // next; zzaga is then rebuilt from the new zzadg and zzacr.
        state.zzadg = state.zzaga ^ state.zzadg;
        state.zzaga = state.zzacr ^ state.zzadg;
        state.zzafm = state.zzadt & state.zzafm;
        state.zzafm = state.zzacg ^ state.zzafm;
        state.zzafk = state.zzafm ^ state.zzafk;
        // zzadr is combined with the freshly updated zzafk and folded into zzaar. The very next
        // step reuses zzadr as scratch for zzafk ^ zzaao, so zzaar must take its value first.
        state.zzadr = state.zzafk & state.zzadr;
        state.zzadr = state.zzaed ^ state.zzadr;
        state.zzaar = state.zzadr ^ state.zzaar;
        state.zzadr = state.zzafk ^ state.zzaao;
        state.zzaed = state.zzaao & state.zzafk;
        // zzzi becomes zzaft ^ (zzafk & ~zzzi): where zzafk is 0 the result is just zzaft, and
        // where it is 1 the complement of the old zzzi is mixed in. With zzafk 0011, zzzi 0101 and
        // zzaft 1000 the result is 1010.
        state.zzzi = state.zzafk & ~state.zzzi;
        state.zzzi = state.zzaft ^ state.zzzi;
        state.zzaci = state.zzzi ^ state.zzaci;
        state.zzzi = state.zzaao & ~state.zzafk;
        state.zzaft = state.zzaao & ~state.zzafk;
        state.zzabi = state.zzafk & ~state.zzabi;
        state.zzabi = state.zzafs ^ state.zzabi;
        state.zzaah = state.zzabi ^ state.zzaah;
        state.zzabi = state.zzaao & state.zzafk;
        // zzach gets the same treatment with its own old value, masked by ~zzafk, and is then
        // XORed with zzafa; the result stays live for the later zzacv block.
        state.zzach = state.zzach & ~state.zzafk;
        state.zzach = state.zzafs ^ state.zzach;
        state.zzach = state.zzach ^ state.zzafa;
        state.zzabv = state.zzadz ^ state.zzabv;
        state.zzabc = state.zzabv ^ state.zzabc;
        state.zzacz = state.zzabc ^ state.zzacz;
        state.zzaak = state.zzacz ^ state.zzaak;
        // The freshly finished zzaak now acts as a selector: zzaeu = zzabs ^ (zzaak & zzaeu) keeps
        // zzabs where zzaak is 0 and XORs in the old zzaeu where it is 1. With zzabs 0110, zzaak
        // 0011 and zzaeu 0101 the result is 0110 ^ 0001 = 0111.
        state.zzaeu = state.zzaak & state.zzaeu;
        state.zzaeu = state.zzabs ^ state.zzaeu;
        state.zzafh = state.zzaeu ^ state.zzafh;
        state.zzafu = state.zzaak & state.zzafu;
        state.zzafu = state.zzagg ^ state.zzafu;
        state.zzzj = state.zzafu ^ state.zzzj;
        state.zzabo = state.zzaak & ~state.zzabo;
        state.zzabo = state.zzaby ^ state.zzabo;
        state.zzaax = state.zzabo ^ state.zzaax;
        // Four fields receive the same value zzaax & zzaah because each one is later combined with
        // a different word: zzagg, zzaby, zzafu and zzabo are each modified on their own further
        // down, so they must stay separate fields.
        state.zzabo = state.zzaax & state.zzaah;
        state.zzaby = state.zzaax & state.zzaah;
        state.zzafu = state.zzaax & state.zzaah;
        state.zzagg = state.zzaax & state.zzaah;
        state.zzael = state.zzaak & ~state.zzael;
        state.zzael = state.zzzd ^ state.zzael;
        state.zzzx = state.zzael ^ state.zzzx;
        // The OR of zzaci with the just updated zzzx is held in zzael and only touched again much
        // later, when zzadm is XORed into it.
        state.zzael = state.zzaci | state.zzzx;
        state.zzaea = state.zzabc ^ state.zzaea;
        // zzaev is accumulated here and then drives the block below, where one word is masked by
        // zzaev or ~zzaev, XORed with another and then combined with zzze.
        state.zzaev = state.zzaea ^ state.zzaev;
        state.zzadm = state.zzadm & state.zzaev;
        state.zzadm = state.zzafr ^ state.zzadm;
        state.zzabk = state.zzabk & state.zzaev;
        state.zzabk = state.zzacv ^ state.zzabk;
        // Masking with ~zzze keeps zzabk only where zzze is 0, so the XOR with zzadm in the next
        // step yields exactly zzadm wherever zzze is set.
        state.zzabk = state.zzabk & ~state.zzze;
        state.zzabk = state.zzadm ^ state.zzabk;
        state.zzadm = state.zzaev & ~state.zzacf;
        state.zzadm = state.zzafv ^ state.zzadm;
        // OR with zzze forces those bit positions to 1 whatever zzadm held there, e.g. 0100 | 0011
        // gives 0111.
        state.zzadm = state.zzadm | state.zzze;
        state.zzafv = state.zzaev & ~state.zzaeo;
        state.zzafv = state.zzzv ^ state.zzafv;
        state.zzafv = state.zzafv | state.zzze;
        state.zzacs = state.zzaev & ~state.zzacs;
        state.zzacs = state.zzaeo ^ state.zzacs;
        state.zzacs = state.zzze & state.zzacs;
        state.zzabg = state.zzabg & state.zzaev;
        state.zzabg = state.zzaaq ^ state.zzabg;
        // The updated zzafr is folded into both zzadm and zzacs right after, so it has to be
        // complete before either of those steps.
        state.zzafr = state.zzaev | state.zzafr;
        state.zzafr = state.zzacf ^ state.zzafr;
        state.zzadm = state.zzafr ^ state.zzadm;
        state.zzacs = state.zzafr ^ state.zzacs;
        state.zzada = state.zzada ^ state.zzaev;
        state.zzafv = state.zzada ^ state.zzafv;
        state.zzafn = state.zzaev & state.zzafn;
        state.zzafn = state.zzacv ^ state.zzafn;
        state.zzafn = state.zzafn | state.zzze;
        state.zzafn = state.zzabg ^ state.zzafn;
        state.zzabg = state.zzzv & ~state.zzaev;
        state.zzabg = state.zzze | state.zzabg;
        state.zzacv = state.zzaev & ~state.zzacv;
        state.zzacv = state.zzact ^ state.zzacv;
        state.zzabg = state.zzacv ^ state.zzabg;
        state.zzacv = state.zzaev & ~state.zzaaa;
        state.zzacv = state.zzabw ^ state.zzacv;
        state.zzacv = state.zzacv & ~state.zzze;
        state.zzzv = state.zzzv ^ state.zzaev;
        state.zzacv = state.zzzv ^ state.zzacv;
        state.zzaei = state.zzaev & ~state.zzaei;
        state.zzaei = state.zzafe ^ state.zzaei;
        state.zzaei = state.zzze | state.zzaei;
        state.zzagd = state.zzaev & state.zzagd;
        state.zzagd = state.zzagf ^ state.zzagd;
        state.zzaei = state.zzagd ^ state.zzaei;
        // The same expression as the earlier zzaeq step is written into both zzagd and zzagf;
        // zzaaj is not assigned in this method and zzzh has not changed since then, so the values
        // match. zzagf is narrowed at once while zzagd waits for a later XOR with zzacp.
        state.zzagd = state.zzaaj & ~state.zzzh;
        state.zzagf = state.zzaaj & ~state.zzzh;
        state.zzagf = state.zzadu ^ state.zzagf;
        state.zzagf = state.zzagf & ~state.zzadt;
        state.zzafe = state.zzafa | state.zzzh;
        // Three fields take zzaaj & ~zzafe; zzzv waits for zzacp, while zzabw and zzadu are folded
        // at once with different words, and zzafe is overwritten only after all three reads.
        state.zzzv = state.zzaaj & ~state.zzafe;
        state.zzabw = state.zzaaj & ~state.zzafe;
        state.zzabw = state.zzadu ^ state.zzabw;
        state.zzadu = state.zzaaj & ~state.zzafe;
        state.zzadu = state.zzafe ^ state.zzadu;
        state.zzafe = state.zzafa & state.zzzh;
        state.zzact = state.zzzh & ~state.zzafa;
        state.zzagf = state.zzact ^ state.zzagf;
        state.zzagf = state.zzabb | state.zzagf;
        state.zzagf = state.zzaaz ^ state.zzagf;
        state.zzaaz = state.zzaaj & ~state.zzact;
        state.zzaaz = state.zzact ^ state.zzaaz;
        state.zzaaz = state.zzadt & ~state.zzaaz;
        state.zzaaz = state.zzaeq ^ state.zzaaz;
        state.zzaaz = state.zzabb | state.zzaaz;
        state.zzaeq = state.zzzh & ~state.zzact;
        state.zzada = state.zzadt | state.zzaeq;
        state.zzacp = state.zzaeq ^ state.zzacp;
        state.zzafx = state.zzacp ^ state.zzafx;
        state.zzacp = state.zzaaj & state.zzact;
        state.zzacp = state.zzact ^ state.zzacp;
        state.zzafr = state.zzacp & state.zzadt;
        state.zzafr = state.zzaeq ^ state.zzafr;
        state.zzafr = state.zzabb | state.zzafr;
        state.zzabq = state.zzacp ^ state.zzabq;
        state.zzabq = state.zzabb | state.zzabq;
        state.zzaeq = state.zzadt | state.zzacp;
        state.zzaeq = state.zzaek ^ state.zzaeq;
        state.zzafr = state.zzaeq ^ state.zzafr;
        state.zzada = state.zzacp ^ state.zzada;
        state.zzada = state.zzada & ~state.zzabb;
        // zzacp stays live for a long stretch: it feeds zzacy here and is read again much later
        // for zzzv, zzagd, zzaau, zzafm and the last step of the method.
        state.zzacp = state.zzafa ^ state.zzzh;
        state.zzacy = state.zzacp ^ state.zzacy;
        state.zzacy = state.zzacy & ~state.zzadt;
        state.zzacy = state.zzadu ^ state.zzacy;
        state.zzada = state.zzacy ^ state.zzada;
        state.zzada = state.zzadv & ~state.zzada;
        state.zzada = state.zzafr ^ state.zzada;
        // zzaeh is accumulated from the zzada chain; the block below combines it with zzzm, zzaac
        // and zzaak, and often ORs results with zzadd so that set bits of zzadd force a 1.
        state.zzaeh = state.zzada ^ state.zzaeh;
        state.zzada = state.zzaac & state.zzaeh;
        state.zzada = state.zzada & ~state.zzaak;
        state.zzada = state.zzadd | state.zzada;
        state.zzafr = state.zzzm ^ state.zzaeh;
        state.zzacy = state.zzaac & state.zzafr;
        state.zzadu = state.zzafr ^ state.zzaac;
        // zzaeq keeps the bits of zzzm outside zzaeh; for zzzm 1110 and zzaeh 0110 it is 1000.
        state.zzaeq = state.zzzm & ~state.zzaeh;
        state.zzaek = state.zzaac & state.zzaeq;
        state.zzaek = state.zzzm ^ state.zzaek;
        state.zzacf = state.zzaek | state.zzaak;
        state.zzacf = state.zzzm ^ state.zzacf;
        state.zzacf = state.zzadd | state.zzacf;
        state.zzaeo = state.zzaac & state.zzaeq;
        state.zzaea = state.zzaak & ~state.zzaeo;
        state.zzaea = state.zzzm ^ state.zzaea;
        state.zzabc = state.zzaak & ~state.zzaeo;
        state.zzabc = state.zzafr ^ state.zzabc;
        // zzaeo is narrowed to its overlap with zzaak only after zzaea and zzabc have read the
        // unmasked value.
        state.zzaeo = state.zzaak & state.zzaeo;
        state.zzaeo = state.zzaac ^ state.zzaeo;
        state.zzaeo = state.zzaeo & ~state.zzadd;
        state.zzaeo = state.zzabc ^ state.zzaeo;
        state.zzabc = state.zzaac & ~state.zzaeq;
        state.zzabc = state.zzaeh ^ state.zzabc;
        state.zzzd = state.zzaac & ~state.zzaeh;
        state.zzzd = state.zzaeh ^ state.zzzd;
        state.zzaeu = state.zzzd & ~state.zzaak;
        state.zzaeu = state.zzaac ^ state.zzaeu;
        state.zzaeu = state.zzadd | state.zzaeu;
        // zzzd loses its bits inside zzaak only after zzaeu has read the unmasked word; the masked
        // copy is used later with zzacv.
        state.zzzd = state.zzzd & ~state.zzaak;
        state.zzafv = state.zzaeh & ~state.zzafv;
        state.zzafv = state.zzacs ^ state.zzafv;
        // zzaan is updated in place here: earlier steps read its previous value, every later step
        // sees the new one.
        state.zzaan = state.zzafv ^ state.zzaan;
        // Several relations between zzzj and the new zzaan are recorded. For zzzj 1100 and zzaan
        // 1010: zzafv 0110, zzacs 1000, zzabs 0010, zzacz 0010, zzabv 1110, zzadz 0100 and zzafs
        // 0100.
        state.zzafv = state.zzzj ^ state.zzaan;
        state.zzacs = state.zzzj & state.zzaan;
        state.zzabs = state.zzaan & ~state.zzacs;
        state.zzacz = state.zzaan & ~state.zzzj;
        state.zzabv = state.zzzj | state.zzaan;
        state.zzadz = state.zzabv & ~state.zzaan;
        state.zzafs = state.zzzj & ~state.zzaan;
        state.zzafn = state.zzaeh & ~state.zzafn;
        state.zzafn = state.zzadm ^ state.zzafn;
        state.zzacn = state.zzafn ^ state.zzacn;
        state.zzafn = state.zzaeh & state.zzzm;
        state.zzafn = state.zzaac & state.zzafn;
        state.zzafn = state.zzaeq ^ state.zzafn;
        state.zzafn = state.zzaak & state.zzafn;
        state.zzadm = state.zzzm | state.zzaeh;
        state.zzafm = state.zzaac & ~state.zzadm;
        state.zzafm = state.zzaeq ^ state.zzafm;
        state.zzafm = state.zzafm & ~state.zzaak;
        state.zzaeq = state.zzadm ^ state.zzaac;
        state.zzafn = state.zzaeq ^ state.zzafn;
        state.zzacf = state.zzafn ^ state.zzacf;
        state.zzacy = state.zzadm ^ state.zzacy;
        state.zzacy = state.zzacy | state.zzaak;
        state.zzacy = state.zzaek ^ state.zzacy;
        state.zzabk = state.zzaeh & ~state.zzabk;
        state.zzabk = state.zzaei ^ state.zzabk;
        state.zzabr = state.zzabk ^ state.zzabr;
        // zzabk becomes zzaak & ~(zzaac & ~zzaeh): the bits of zzaak except where zzaac is set and
        // zzaeh is clear.
        state.zzabk = state.zzaac & ~state.zzaeh;
        state.zzabk = state.zzaak & ~state.zzabk;
        state.zzaei = state.zzaac & state.zzaeh;
        state.zzaei = state.zzafr ^ state.zzaei;
        state.zzaei = state.zzaei | state.zzaak;
        state.zzaei = state.zzzm ^ state.zzaei;
        state.zzaei = state.zzaei & ~state.zzadd;
        state.zzaei = state.zzacy ^ state.zzaei;
        state.zzaei = state.zzze & ~state.zzaei;
        state.zzaei = state.zzacf ^ state.zzaei;
        state.zzaeg = state.zzaei ^ state.zzaeg;
        state.zzacv = state.zzaeh & ~state.zzacv;
        state.zzacv = state.zzabg ^ state.zzacv;
        state.zzzr = state.zzacv ^ state.zzzr;
        state.zzacv = state.zzaeh & ~state.zzzm;
        state.zzabg = state.zzaeh & ~state.zzacv;
        state.zzabg = state.zzaak & ~state.zzabg;
        state.zzabg = state.zzadd | state.zzabg;
        state.zzabg = state.zzaea ^ state.zzabg;
        state.zzabg = state.zzze & ~state.zzabg;
        state.zzzd = state.zzacv ^ state.zzzd;
        state.zzzd = state.zzadd | state.zzzd;
        state.zzzd = state.zzafm ^ state.zzzd;
        state.zzzd = state.zzze & state.zzzd;
        state.zzzd = state.zzaeo ^ state.zzzd;
        // zzaap is accumulated; the long run below builds many words from it together with zzaah,
        // zzaax, zzzj and zzacn, reusing the same scratch fields several times.
        state.zzaap = state.zzzd ^ state.zzaap;
        state.zzzd = state.zzaap & state.zzaah;
        state.zzaeo = state.zzaax & state.zzzd;
        state.zzaeo = state.zzaap ^ state.zzaeo;
        state.zzaeo = state.zzacn & ~state.zzaeo;
        state.zzafm = state.zzaax & state.zzzd;
        state.zzaea = state.zzaax & ~state.zzaap;
        state.zzaea = state.zzaah ^ state.zzaea;
        state.zzaea = state.zzaea | state.zzacn;
        state.zzaei = state.zzaap & state.zzzj;
        state.zzacf = state.zzzj & ~state.zzaei;
        state.zzagg = state.zzaap ^ state.zzagg;
        state.zzacy = state.zzaax & ~state.zzaap;
        state.zzafr = state.zzaap & ~state.zzzj;
        // zzafn holds the bits where zzaah and zzaap differ and is masked several ways by zzaax
        // and zzacn below; it is replaced only after the last of those reads.
        state.zzafn = state.zzaah ^ state.zzaap;
        state.zzaeq = state.zzaax & ~state.zzafn;
        state.zzaeq = state.zzaah ^ state.zzaeq;
        state.zzaeq = state.zzacn & state.zzaeq;
        state.zzaeq = state.zzaap ^ state.zzaeq;
        state.zzacg = state.zzaax & ~state.zzafn;
        state.zzacg = state.zzzd ^ state.zzacg;
        state.zzacg = state.zzacg & ~state.zzacn;
        state.zzagb = state.zzaax & state.zzafn;
        state.zzafo = state.zzaax & state.zzafn;
        state.zzaby = state.zzafn ^ state.zzaby;
        state.zzaby = state.zzaby & ~state.zzacn;
        state.zzafl = state.zzaax & ~state.zzafn;
        // zzafw is assigned here and not read again within permute, so its value reaches only
        // later readers of the state; zzadl below is handled the same way.
        state.zzafw = state.zzaap & state.zzzr;
        state.zzagc = state.zzaah | state.zzaap;
        state.zzacy = state.zzagc ^ state.zzacy;
        state.zzadj = state.zzacy | state.zzacn;
        state.zzadj = state.zzafo ^ state.zzadj;
        state.zzaeo = state.zzacy ^ state.zzaeo;
        state.zzagc = state.zzaax & ~state.zzagc;
        state.zzagc = state.zzzd ^ state.zzagc;
        state.zzaby = state.zzagc ^ state.zzaby;
        state.zzagc = state.zzacn & state.zzagc;
        state.zzzd = state.zzzj & ~state.zzaap;
        state.zzacy = state.zzaah & ~state.zzaap;
        state.zzagb = state.zzacy ^ state.zzagb;
        state.zzaea = state.zzagb ^ state.zzaea;
        state.zzagb = state.zzacy | state.zzacn;
        state.zzafy = state.zzaax & ~state.zzacy;
        state.zzafu = state.zzacy ^ state.zzafu;
        state.zzacx = state.zzafu & ~state.zzacn;
        state.zzacx = state.zzagg ^ state.zzacx;
        state.zzafu = state.zzafu & ~state.zzacn;
        state.zzafu = state.zzaah ^ state.zzafu;
        state.zzacy = state.zzacy | state.zzaap;
        state.zzafj = state.zzaax & state.zzacy;
        state.zzafj = state.zzafj & ~state.zzacn;
        state.zzafl = state.zzacy ^ state.zzafl;
        state.zzafl = state.zzacn & state.zzafl;
        state.zzafl = state.zzafo ^ state.zzafl;
        state.zzafo = state.zzaax & state.zzacy;
        state.zzafo = state.zzacy ^ state.zzafo;
        state.zzafo = state.zzafo & ~state.zzacn;
        state.zzafo = state.zzagg ^ state.zzafo;
        state.zzagg = state.zzaap | state.zzzj;
        state.zzacy = state.zzagg & ~state.zzzj;
        state.zzadl = state.zzzr | state.zzacy;
        state.zzafb = state.zzaap & ~state.zzaah;
        state.zzafm = state.zzafb ^ state.zzafm;
        state.zzagc = state.zzafm ^ state.zzagc;
        state.zzafm = state.zzafm & ~state.zzacn;
        state.zzafm = state.zzaap ^ state.zzafm;
        state.zzafy = state.zzafb ^ state.zzafy;
        state.zzagb = state.zzafy ^ state.zzagb;
        state.zzafy = state.zzaax & state.zzafb;
        state.zzafy = state.zzafn ^ state.zzafy;
        state.zzafj = state.zzafy ^ state.zzafj;
        state.zzabo = state.zzafb ^ state.zzabo;
        // zzafy and zzabo take the same masked word, and zzabo is overwritten only after zzafy has
        // read it.
        state.zzafy = state.zzabo & ~state.zzacn;
        state.zzafy = state.zzafb ^ state.zzafy;
        state.zzabo = state.zzabo & ~state.zzacn;
        state.zzabo = state.zzaax ^ state.zzabo;
        state.zzafb = state.zzaap ^ state.zzzj;
        state.zzafn = state.zzaac & state.zzacv;
        state.zzabk = state.zzafn ^ state.zzabk;
        state.zzabk = state.zzabk & ~state.zzadd;
        state.zzafn = state.zzaak & ~state.zzacv;
        state.zzafn = state.zzadu ^ state.zzafn;
        state.zzabk = state.zzafn ^ state.zzabk;
        state.zzabg = state.zzabk ^ state.zzabg;
        state.zzabg = state.zzabg ^ state.zzaaj;
        state.zzacv = state.zzaac & ~state.zzacv;
        state.zzacv = state.zzadm ^ state.zzacv;
        state.zzadm = state.zzaak & ~state.zzacv;
        state.zzadm = state.zzabc ^ state.zzadm;
        state.zzaeu = state.zzadm ^ state.zzaeu;
        state.zzaeu = state.zzze & ~state.zzaeu;
        state.zzacv = state.zzaak & state.zzacv;
        state.zzacv = state.zzaek ^ state.zzacv;
        state.zzada = state.zzacv ^ state.zzada;
        state.zzaeu = state.zzada ^ state.zzaeu;
        // zzaav is accumulated and immediately copied into the zzzj overlaps zzaeu and zzada;
        // zzadz is then cleared where zzaav is not set.
        state.zzaav = state.zzaeu ^ state.zzaav;
        state.zzaeu = state.zzzj & state.zzaav;
        state.zzada = state.zzzj & state.zzaav;
        state.zzadz = state.zzaav & ~state.zzadz;
        state.zzzv = state.zzacp ^ state.zzzv;
        state.zzage = state.zzzv ^ state.zzage;
        state.zzagd = state.zzacp ^ state.zzagd;
        state.zzaau = state.zzagd ^ state.zzaau;
        state.zzaaz = state.zzaau ^ state.zzaaz;
        state.zzaau = state.zzaaj & ~state.zzacp;
        state.zzaau = state.zzafa ^ state.zzaau;
        state.zzaau = state.zzaau & ~state.zzabb;
        state.zzaau = state.zzabw ^ state.zzaau;
        state.zzaau = state.zzadv & ~state.zzaau;
        state.zzaau = state.zzaaz ^ state.zzaau;
        state.zzzw = state.zzaau ^ state.zzzw;
        // (zzzg | zzzw) & ~zzzg reduces to zzzw & ~zzzg: with zzzg 1010 and zzzw 0110, the OR is
        // 1110 and the mask gives 0100.
        state.zzaau = state.zzzg | state.zzzw;
        state.zzaau = state.zzaau & ~state.zzzg;
        state.zzaaz = state.zzaam | state.zzaau;
        state.zzaaz = state.zzzg ^ state.zzaaz;
        // zzabw, zzafa and zzagd all take zzaam | zzaau, and each is folded with a different word
        // further down, so they stay separate.
        state.zzabw = state.zzaam | state.zzaau;
        state.zzafa = state.zzaam | state.zzaau;
        state.zzagd = state.zzaam | state.zzaau;
        state.zzzv = state.zzzg & ~state.zzzw;
        state.zzzv = state.zzzv & ~state.zzaam;
        state.zzzv = state.zzaau ^ state.zzzv;
        state.zzzv = state.zzaem & ~state.zzzv;
        state.zzaau = state.zzzw & state.zzzg;
        state.zzacv = state.zzzg & ~state.zzaau;
        state.zzaek = state.zzaam | state.zzacv;
        state.zzaek = state.zzaau ^ state.zzaek;
        state.zzaau = state.zzzw & ~state.zzzg;
        state.zzabw = state.zzaau ^ state.zzabw;
        state.zzabw = state.zzaem & ~state.zzabw;
        state.zzadm = state.zzaau & ~state.zzaam;
        state.zzadm = state.zzaem & ~state.zzadm;
        state.zzaau = state.zzaau & ~state.zzaam;
        state.zzaau = state.zzacv ^ state.zzaau;
        state.zzabw = state.zzaau ^ state.zzabw;
        state.zzadm = state.zzaau ^ state.zzadm;
        state.zzaau = state.zzaem & state.zzzw;
        state.zzacv = state.zzzw ^ state.zzzg;
        state.zzafa = state.zzacv ^ state.zzafa;
        state.zzaau = state.zzafa ^ state.zzaau;
        state.zzafa = state.zzaem & state.zzacv;
        state.zzafa = state.zzaaz ^ state.zzafa;
        state.zzafa = state.zzafa & state.zzzo;
        state.zzaaz = state.zzaam | state.zzacv;
        state.zzaaz = state.zzzw ^ state.zzaaz;
        state.zzzv = state.zzaaz ^ state.zzzv;
        state.zzafa = state.zzzv ^ state.zzafa;
        // zzafa is split by zzadw both ways: zzzv takes zzadw & ~zzafa before zzafa itself is
        // reduced to zzafa & ~zzadw, so the order of these two steps matters.
        state.zzzv = state.zzadw & ~state.zzafa;
        state.zzafa = state.zzafa & ~state.zzadw;
        state.zzaaz = state.zzaam | state.zzacv;
        state.zzaaz = state.zzzg ^ state.zzaaz;
        state.zzabc = state.zzaem & ~state.zzaaz;
        state.zzabc = state.zzagd ^ state.zzabc;
        state.zzabc = state.zzzo & state.zzabc;
        state.zzabc = state.zzabw ^ state.zzabc;
        state.zzzv = state.zzabc ^ state.zzzv;
        // zzabn is accumulated and then selects between words: zzafy = zzafm ^ (zzabn & zzafy)
        // equals zzafm where zzabn is 0. With zzabn 0011, zzafy 0101 and zzafm 1001 the result is
        // 1000.
        state.zzabn = state.zzzv ^ state.zzabn;
        state.zzafy = state.zzabn & state.zzafy;
        state.zzafy = state.zzafm ^ state.zzafy;
        state.zzaeo = state.zzabn & state.zzaeo;
        state.zzaeo = state.zzagb ^ state.zzaeo;
        state.zzacx = state.zzabn & ~state.zzacx;
        state.zzacx = state.zzafo ^ state.zzacx;
        state.zzafu = state.zzabn & ~state.zzafu;
        state.zzafu = state.zzafj ^ state.zzafu;
        state.zzacg = state.zzabn & ~state.zzacg;
        state.zzacg = state.zzaby ^ state.zzacg;
        state.zzadj = state.zzabn & state.zzadj;
        state.zzadj = state.zzafl ^ state.zzadj;
        state.zzagc = state.zzabn & ~state.zzagc;
        state.zzagc = state.zzaea ^ state.zzagc;
        state.zzabo = state.zzabn & state.zzabo;
        state.zzabo = state.zzaeq ^ state.zzabo;
        state.zzafa = state.zzabc ^ state.zzafa;
        // zzabd is accumulated from zzafa; it is read again only much later, in the zzaaf block.
        state.zzabd = state.zzafa ^ state.zzabd;
        state.zzaaz = state.zzaem & ~state.zzaaz;
        state.zzaaz = state.zzzg ^ state.zzaaz;
        state.zzaaz = state.zzzo & ~state.zzaaz;
        state.zzaaz = state.zzaau ^ state.zzaaz;
        state.zzacv = state.zzaem & state.zzacv;
        state.zzacv = state.zzaek ^ state.zzacv;
        state.zzacv = state.zzzo & state.zzacv;
        state.zzacv = state.zzadm ^ state.zzacv;
        state.zzadm = state.zzadw & ~state.zzacv;
        state.zzadm = state.zzaaz ^ state.zzadm;
        // zzzn is accumulated and paired with zzaar and zzaeg below; zzaek and zzaau are rebuilt
        // from it as scratch.
        state.zzzn = state.zzadm ^ state.zzzn;
        state.zzadm = state.zzzn & ~state.zzaar;
        state.zzadm = state.zzaar ^ state.zzadm;
        state.zzaek = state.zzzn & state.zzaar;
        state.zzaau = state.zzzn & state.zzaar;
        state.zzaau = state.zzaar ^ state.zzaau;
        state.zzafa = state.zzaau & ~state.zzaeg;
        state.zzafa = state.zzaek ^ state.zzafa;
        state.zzaau = state.zzaau & ~state.zzaeg;
        state.zzaek = state.zzzn & ~state.zzaar;
        state.zzacv = state.zzacv & ~state.zzadw;
        state.zzacv = state.zzaaz ^ state.zzacv;
        // zzacv is finished by XOR with zzadv, then combined with zzach in several ways whose
        // results zzadp selects between later.
        state.zzacv = state.zzacv ^ state.zzadv;
        state.zzaaz = state.zzacv & ~state.zzach;
        state.zzabc = state.zzaaz | state.zzach;
        state.zzaeq = state.zzacv | state.zzach;
        state.zzaea = state.zzabr | state.zzaeq;
        state.zzafl = state.zzabr | state.zzaeq;
        state.zzaby = state.zzacv ^ state.zzach;
        state.zzafj = state.zzach & state.zzacv;
        state.zzafo = state.zzach & ~state.zzacv;
        state.zzafl = state.zzafo ^ state.zzafl;
        state.zzagb = state.zzach & ~state.zzafo;
        state.zzafm = state.zzaaj & state.zzacp;
        state.zzafm = state.zzafe ^ state.zzafm;
        // zzadx is folded with its own old value, masked by ~zzabb, and narrowed by zzadv before
        // it feeds zzaee.
        state.zzadx = state.zzafm ^ state.zzadx;
        state.zzadx = state.zzadx & ~state.zzabb;
        state.zzadx = state.zzage ^ state.zzadx;
        state.zzadx = state.zzadv & state.zzadx;
        state.zzadx = state.zzagf ^ state.zzadx;
        state.zzaee = state.zzadx ^ state.zzaee;
        // zzadx is reused as scratch for zzzc ^ zzaee, since its earlier value has just been
        // folded into zzaee.
        state.zzadx = state.zzzc ^ state.zzaee;
        state.zzagf = state.zzaam | state.zzaee;
        state.zzage = state.zzaee & ~state.zzaay;
        state.zzage = state.zzaen ^ state.zzage;
        state.zzage = state.zzaag | state.zzage;
        state.zzafm = state.zzadc & ~state.zzaee;
        state.zzafm = state.zzagh ^ state.zzafm;
        state.zzafm = state.zzaag | state.zzafm;
        state.zzafc = state.zzaee & ~state.zzafc;
        state.zzafc = state.zzzf ^ state.zzafc;
        state.zzage = state.zzafc ^ state.zzage;
        state.zzafc = state.zzaee & state.zzzq;
        state.zzafc = state.zzzu ^ state.zzafc;
        state.zzafc = state.zzaag | state.zzafc;
        state.zzafc = state.zzadx ^ state.zzafc;
        state.zzaen = state.zzaee & ~state.zzaen;
        state.zzaen = state.zzaay ^ state.zzaen;
        state.zzaen = state.zzaag | state.zzaen;
        state.zzaay = state.zzaee & state.zzadc;
        state.zzaay = state.zzadc ^ state.zzaay;
        state.zzadx = state.zzaay & ~state.zzaag;
        state.zzadx = state.zzaay ^ state.zzadx;
        state.zzadx = state.zzadx | state.zzaao;
        state.zzaay = state.zzaee & ~state.zzacr;
        state.zzzu = state.zzadg & state.zzaay;
        state.zzzf = state.zzaay ^ state.zzadg;
        state.zzzf = state.zzzf & state.zzaam;
        state.zzzf = state.zzzf & ~state.zzagh;
        state.zzafe = state.zzaay & state.zzaam;
        state.zzafi = state.zzaee & ~state.zzafi;
        state.zzafi = state.zzaej ^ state.zzafi;
        state.zzzt = state.zzafi ^ state.zzzt;
        state.zzadx = state.zzzt ^ state.zzadx;
        // zzadk is accumulated, then zzadx is rebuilt as zzaar ^ zzadk to seed the zzzn and zzaeg
        // block.
        state.zzadk = state.zzadx ^ state.zzadk;
        state.zzadx = state.zzaar ^ state.zzadk;
        state.zzzt = state.zzadx ^ state.zzzn;
        state.zzzt = state.zzzt | state.zzaeg;
        state.zzafi = state.zzzn & ~state.zzadx;
        state.zzaej = state.zzzn & ~state.zzadx;
        state.zzaej = state.zzadx ^ state.zzaej;
        state.zzaej = state.zzaej | state.zzaeg;
        state.zzzv = state.zzadk & ~state.zzaar;
        state.zzaek = state.zzzv ^ state.zzaek;
        state.zzaek = state.zzaeg & state.zzaek;
        state.zzaek = state.zzadm ^ state.zzaek;
        state.zzabw = state.zzadk & ~state.zzzv;
        state.zzabw = state.zzzn & ~state.zzabw;
        state.zzabw = state.zzzv ^ state.zzabw;
        state.zzabw = state.zzabw | state.zzaeg;
        state.zzagd = state.zzzn & state.zzzv;
        state.zzagd = state.zzagd & ~state.zzaeg;
        state.zzabk = state.zzzv & ~state.zzaeg;
        state.zzabk = state.zzzn ^ state.zzabk;
        state.zzafn = state.zzzv ^ state.zzzn;
        state.zzadu = state.zzafn | state.zzaeg;
        state.zzadu = state.zzadm ^ state.zzadu;
        state.zzadm = state.zzzn & ~state.zzzv;
        state.zzadm = state.zzadx ^ state.zzadm;
        state.zzadx = state.zzadm | state.zzaeg;
        state.zzadm = state.zzadm ^ state.zzaeg;
        // zzzk holds the bits of zzaar outside zzadk and is reused several times below; each reuse
        // comes after the previous value has been consumed.
        state.zzzk = state.zzaar & ~state.zzadk;
        state.zzafi = state.zzzk ^ state.zzafi;
        state.zzaau = state.zzafi ^ state.zzaau;
        state.zzafi = state.zzadk | state.zzzk;
        state.zzacj = state.zzzn & state.zzafi;
        state.zzacj = state.zzzk ^ state.zzacj;
        state.zzafz = state.zzaeg & state.zzafi;
        state.zzafz = state.zzafn ^ state.zzafz;
        state.zzafn = state.zzzn & state.zzafi;
        state.zzafn = state.zzzv ^ state.zzafn;
        state.zzafn = state.zzafn ^ state.zzaeg;
        state.zzafg = state.zzzn & state.zzafi;
        state.zzafg = state.zzadk ^ state.zzafg;
        state.zzafg = state.zzafg | state.zzaeg;
        state.zzzk = state.zzzn & state.zzzk;
        state.zzzk = state.zzzv ^ state.zzzk;
        state.zzafg = state.zzzk ^ state.zzafg;
        state.zzzk = state.zzzn & state.zzadk;
        state.zzabw = state.zzzk ^ state.zzabw;
        state.zzzk = state.zzzn & state.zzadk;
        state.zzzv = state.zzaar & state.zzadk;
        state.zzzk = state.zzzv ^ state.zzzk;
        state.zzaej = state.zzzk ^ state.zzaej;
        state.zzzv = state.zzzv ^ state.zzzn;
        state.zzadx = state.zzzv ^ state.zzadx;
        state.zzzv = state.zzadk | state.zzaar;
        state.zzzv = state.zzzn & ~state.zzzv;
        state.zzzv = state.zzafi ^ state.zzzv;
        state.zzzv = state.zzzv & ~state.zzaeg;
        state.zzzv = state.zzacj ^ state.zzzv;
        // zzacu folds its old value, masked by zzaee, with zzacw; zzacw itself is overwritten only
        // after this read.
        state.zzacu = state.zzaee & ~state.zzacu;
        state.zzacu = state.zzacw ^ state.zzacu;
        state.zzacu = state.zzacu & ~state.zzaag;
        state.zzacw = state.zzacr ^ state.zzaee;
        state.zzafe = state.zzacw ^ state.zzafe;
        state.zzafe = state.zzagh | state.zzafe;
        state.zzacj = state.zzadg & state.zzaee;
        state.zzafi = state.zzacr & state.zzaee;
        state.zzacj = state.zzafi ^ state.zzacj;
        state.zzacj = state.zzaam | state.zzacj;
        state.zzzk = state.zzadg & ~state.zzafi;
        state.zzzk = state.zzafi ^ state.zzzk;
        state.zzzk = state.zzzk & ~state.zzagh;
        state.zzaez = state.zzadg & ~state.zzafi;
        state.zzaez = state.zzaay ^ state.zzaez;
        state.zzaez = state.zzaez & ~state.zzaam;
        state.zzaef = state.zzadg & ~state.zzafi;
        state.zzaef = state.zzaee ^ state.zzaef;
        state.zzaez = state.zzaef ^ state.zzaez;
        state.zzzf = state.zzaez ^ state.zzzf;
        state.zzzf = state.zzaem | state.zzzf;
        state.zzaez = state.zzadg & state.zzafi;
        state.zzaez = state.zzaay ^ state.zzaez;
        state.zzaez = state.zzaez & ~state.zzaam;
        state.zzaef = state.zzaee & ~state.zzafi;
        state.zzaef = state.zzadg & ~state.zzaef;
        state.zzaew = state.zzadg & state.zzafi;
        state.zzaew = state.zzaam | state.zzaew;
        state.zzaew = state.zzacw ^ state.zzaew;
        state.zzzk = state.zzaew ^ state.zzzk;
        state.zzzf = state.zzzk ^ state.zzzf;
        // zzadp is accumulated and becomes the selector for the next run, masking words with zzadp
        // or ~zzadp and often ORing them with zzabr.
        state.zzadp = state.zzzf ^ state.zzadp;
        state.zzabc = state.zzadp & state.zzabc;
        state.zzabc = state.zzafo ^ state.zzabc;
        state.zzabc = state.zzabr | state.zzabc;
        state.zzzf = state.zzadp & ~state.zzafo;
        state.zzzf = state.zzafo ^ state.zzzf;
        state.zzzk = state.zzabr | state.zzzf;
        state.zzaew = state.zzadp & ~state.zzafo;
        state.zzacw = state.zzadp & state.zzafo;
        state.zzacw = state.zzach ^ state.zzacw;
        state.zzabw = state.zzadp & state.zzabw;
        state.zzabw = state.zzadx ^ state.zzabw;
        state.zzadx = state.zzadp & state.zzacv;
        state.zzadx = state.zzaby ^ state.zzadx;
        // zzaes and zzady both take zzabr | zzadx and are folded with different words further
        // down.
        state.zzaes = state.zzabr | state.zzadx;
        state.zzady = state.zzabr | state.zzadx;
        state.zzabp = state.zzadp & state.zzaby;
        state.zzaea = state.zzabp ^ state.zzaea;
        state.zzabp = state.zzadp & state.zzaaz;
        state.zzaep = state.zzadp & state.zzacv;
        state.zzaep = state.zzaep & ~state.zzabr;
        state.zzaep = state.zzacw ^ state.zzaep;
        state.zzzt = state.zzadp & ~state.zzzt;
        state.zzzt = state.zzabk ^ state.zzzt;
        state.zzzt = state.zzafh & state.zzzt;
        state.zzaaz = state.zzaaz ^ state.zzadp;
        state.zzaaz = state.zzabr | state.zzaaz;
        state.zzaaz = state.zzzf ^ state.zzaaz;
        state.zzzf = state.zzadp & state.zzafo;
        state.zzzf = state.zzafo ^ state.zzzf;
        state.zzzf = state.zzzf & ~state.zzabr;
        state.zzabk = state.zzabr & ~state.zzadp;
        state.zzafo = state.zzadp & state.zzafo;
        state.zzafo = state.zzacv ^ state.zzafo;
        state.zzafo = state.zzabr | state.zzafo;
        state.zzacw = state.zzadp & ~state.zzacv;
        state.zzacw = state.zzach ^ state.zzacw;
        state.zzaco = state.zzacw & state.zzabr;
        state.zzaco = state.zzadx ^ state.zzaco;
        state.zzady = state.zzacw ^ state.zzady;
        state.zzafj = state.zzadp & state.zzafj;
        state.zzafj = state.zzaeq ^ state.zzafj;
        state.zzaes = state.zzafj ^ state.zzaes;
        state.zzafj = state.zzadp & ~state.zzach;
        state.zzafj = state.zzacv ^ state.zzafj;
        state.zzafo = state.zzafj ^ state.zzafo;
        state.zzafg = state.zzadp & ~state.zzafg;
        state.zzafg = state.zzzv ^ state.zzafg;
        state.zzafj = state.zzadp & ~state.zzacv;
        state.zzafj = state.zzaeq ^ state.zzafj;
        state.zzagd = state.zzadp & ~state.zzagd;
        state.zzagd = state.zzadm ^ state.zzagd;
        state.zzzt = state.zzagd ^ state.zzzt;
        state.zzzq = state.zzzt ^ state.zzzq;
        state.zzzt = state.zzadp & ~state.zzaby;
        state.zzzt = state.zzagb ^ state.zzzt;
        state.zzzt = state.zzabr | state.zzzt;
        state.zzzt = state.zzafj ^ state.zzzt;
        state.zzafj = state.zzadp & state.zzacv;
        state.zzafj = state.zzacv ^ state.zzafj;
        state.zzzk = state.zzafj ^ state.zzzk;
        state.zzafn = state.zzafn | state.zzadp;
        state.zzafn = state.zzzv ^ state.zzafn;
        state.zzaej = state.zzadp & ~state.zzaej;
        state.zzaej = state.zzaek ^ state.zzaej;
        state.zzaej = state.zzaej & state.zzafh;
        state.zzaej = state.zzabw ^ state.zzaej;
        // zzadd is accumulated here; earlier steps in this method read its previous value.
        state.zzadd = state.zzaej ^ state.zzadd;
        state.zzaau = state.zzadp & state.zzaau;
        state.zzaau = state.zzafa ^ state.zzaau;
        state.zzaau = state.zzafh & ~state.zzaau;
        state.zzaau = state.zzafg ^ state.zzaau;
        // After the XOR with zzaca the word is copied as its complement into zzafg, so both forms
        // remain in the state; in the low four bits zzaau 0101 gives zzafg 1010.
        state.zzaau = state.zzaau ^ state.zzaca;
        state.zzafg = ~state.zzaau;
        state.zzadu = state.zzadp & ~state.zzadu;
        state.zzadu = state.zzafz ^ state.zzadu;
        state.zzadu = state.zzafh & ~state.zzadu;
        state.zzadu = state.zzafn ^ state.zzadu;
        state.zzadu = state.zzadu ^ state.zzaam;
        // Same pattern: zzadu is finished by XOR with zzaam and its complement stored in zzafn,
        // overwriting the scratch value that was just used.
        state.zzafn = ~state.zzadu;
        state.zzaby = state.zzaby ^ state.zzadp;
        state.zzabc = state.zzaby ^ state.zzabc;
        state.zzaet = state.zzaee & state.zzaet;
        state.zzaet = state.zzagh ^ state.zzaet;
        state.zzaen = state.zzaet ^ state.zzaen;
        state.zzaen = state.zzaao | state.zzaen;
        state.zzaet = state.zzadg & state.zzaee;
        state.zzaet = state.zzaee ^ state.zzaet;
        state.zzaet = state.zzaet & ~state.zzaam;
        state.zzaet = state.zzacr ^ state.zzaet;
        state.zzaet = state.zzagh | state.zzaet;
        state.zzaby = state.zzadg & ~state.zzaee;
        state.zzaby = state.zzaby & ~state.zzaam;
        state.zzzc = state.zzaee & ~state.zzzc;
        state.zzzc = state.zzaad ^ state.zzzc;
        state.zzafm = state.zzzc ^ state.zzafm;
        state.zzaen = state.zzafm ^ state.zzaen;
        // zzabb is updated in place; zzaen and zzafm both take zzabb & ~zzabg and diverge later.
        state.zzabb = state.zzaen ^ state.zzabb;
        state.zzaen = state.zzabb & ~state.zzabg;
        state.zzafm = state.zzabb & ~state.zzabg;
        state.zzabx = state.zzaee & ~state.zzabx;
        state.zzabx = state.zzadc ^ state.zzabx;
        state.zzabx = state.zzabx & ~state.zzaag;
        state.zzaec = state.zzaee & ~state.zzaec;
        state.zzaec = state.zzabh ^ state.zzaec;
        state.zzacu = state.zzaec ^ state.zzacu;
        state.zzacu = state.zzacu & ~state.zzaao;
        state.zzacu = state.zzage ^ state.zzacu;
        // zzabf is accumulated and selects words built in the zzaap block: zzadw, zzabo, zzack and
        // zzzm are each updated, and three of those get their complements stored in zzafu, zzacg
        // and zzafy.
        state.zzabf = state.zzacu ^ state.zzabf;
        state.zzafu = state.zzabf & ~state.zzafu;
        state.zzafu = state.zzagc ^ state.zzafu;
        state.zzadw = state.zzafu ^ state.zzadw;
        state.zzafu = ~state.zzadw;
        state.zzabo = state.zzabf & state.zzabo;
        state.zzabo = state.zzacg ^ state.zzabo;
        state.zzabo = state.zzabo ^ state.zzagh;
        state.zzacg = ~state.zzabo;
        state.zzafy = state.zzabf & ~state.zzafy;
        state.zzafy = state.zzadj ^ state.zzafy;
        state.zzack = state.zzafy ^ state.zzack;
        state.zzafy = ~state.zzack;
        state.zzacx = state.zzabf & state.zzacx;
        state.zzacx = state.zzaeo ^ state.zzacx;
        state.zzzm = state.zzacx ^ state.zzzm;
        state.zzacx = state.zzaee ^ state.zzadg;
        state.zzacj = state.zzacx ^ state.zzacj;
        state.zzacx = state.zzacr | state.zzaee;
        state.zzaeo = state.zzadg & ~state.zzacx;
        state.zzaeo = state.zzafi ^ state.zzaeo;
        state.zzafi = state.zzadg & state.zzacx;
        state.zzafi = state.zzacx ^ state.zzafi;
        state.zzafi = state.zzaam | state.zzafi;
        state.zzafi = state.zzaeo ^ state.zzafi;
        state.zzzu = state.zzacx ^ state.zzzu;
        state.zzzu = state.zzzu & ~state.zzagh;
        state.zzzu = state.zzafi ^ state.zzzu;
        state.zzafi = state.zzadg & ~state.zzacx;
        state.zzafi = state.zzacr ^ state.zzafi;
        state.zzafi = state.zzafi & ~state.zzaam;
        state.zzafi = state.zzaga ^ state.zzafi;
        state.zzafe = state.zzafi ^ state.zzafe;
        state.zzafi = state.zzadg & ~state.zzacx;
        state.zzafi = state.zzaay ^ state.zzafi;
        state.zzafi = state.zzafi & state.zzaam;
        state.zzafi = state.zzacr ^ state.zzafi;
        state.zzaet = state.zzafi ^ state.zzaet;
        state.zzaet = state.zzaet | state.zzaem;
        state.zzaet = state.zzzu ^ state.zzaet;
        // zzzh is updated a second time and then drives a long block with zzaci, zzabg, zzabb and
        // zzzx; earlier steps used its first value.
        state.zzzh = state.zzaet ^ state.zzzh;
        state.zzaet = state.zzzh & ~state.zzaci;
        state.zzzu = state.zzzh & ~state.zzabg;
        state.zzafi = state.zzzh & ~state.zzzu;
        state.zzafi = state.zzabb & ~state.zzafi;
        state.zzafm = state.zzzu ^ state.zzafm;
        state.zzaay = state.zzzu ^ state.zzabb;
        state.zzaga = state.zzabb & state.zzzu;
        state.zzaeo = state.zzabb & state.zzzu;
        state.zzadj = state.zzzh & ~state.zzaci;
        state.zzadj = state.zzzx ^ state.zzadj;
        state.zzagc = state.zzzh & ~state.zzzx;
        state.zzacu = state.zzzh ^ state.zzzx;
        state.zzage = state.zzaci | state.zzacu;
        state.zzaec = state.zzacu & ~state.zzaci;
        state.zzabh = state.zzaci | state.zzacu;
        state.zzadc = state.zzacu & ~state.zzaci;
        state.zzzc = state.zzabb & state.zzzh;
        state.zzafz = state.zzabb & ~state.zzzh;
        state.zzafa = state.zzaci | state.zzzh;
        state.zzafa = state.zzacu ^ state.zzafa;
        state.zzacu = state.zzzx | state.zzzh;
        state.zzaej = state.zzaci | state.zzacu;
        state.zzacu = state.zzacu & ~state.zzzx;
        state.zzabw = state.zzaci | state.zzacu;
        state.zzaej = state.zzacu ^ state.zzaej;
        state.zzacu = state.zzabb & state.zzzh;
        state.zzaek = state.zzabb & ~state.zzzh;
        state.zzzv = state.zzabg | state.zzzh;
        state.zzafj = state.zzzv ^ state.zzabb;
        state.zzagb = state.zzabb & ~state.zzzv;
        state.zzagb = state.zzabg ^ state.zzagb;
        state.zzagd = state.zzabb & ~state.zzzv;
        state.zzaen = state.zzzv ^ state.zzaen;
        state.zzaen = state.zzacv & ~state.zzaen;
        state.zzzv = state.zzabb & ~state.zzzh;
        state.zzzv = state.zzzu ^ state.zzzv;
        // zzzx & ~(zzzh & zzzx) equals zzzx & ~zzzh: with zzzh 1100 and zzzx 1010, zzadm is 1000
        // and zzaeq is 0010.
        state.zzadm = state.zzzh & state.zzzx;
        state.zzaeq = state.zzzx & ~state.zzadm;
        state.zzage = state.zzaeq ^ state.zzage;
        state.zzadc = state.zzaeq ^ state.zzadc;
        state.zzacw = state.zzaci | state.zzaeq;
        state.zzacw = state.zzaeq ^ state.zzacw;
        state.zzael = state.zzadm ^ state.zzael;
        state.zzadm = state.zzabg & ~state.zzzh;
        state.zzaeq = state.zzabb & ~state.zzadm;
        state.zzafi = state.zzadm ^ state.zzafi;
        state.zzacu = state.zzadm ^ state.zzacu;
        state.zzaeo = state.zzadm ^ state.zzaeo;
        state.zzadx = state.zzadm | state.zzzh;
        state.zzaga = state.zzadx ^ state.zzaga;
        state.zzaeq = state.zzadx ^ state.zzaeq;
        state.zzaeq = state.zzacv & state.zzaeq;
        state.zzadx = state.zzabb & ~state.zzadm;
        state.zzadx = state.zzadm ^ state.zzadx;
        // zzabu, zzafd, zzacm, zzaat and zzacq are assigned in this stretch and not read again
        // within permute, so their values reach only later readers of the state.
        state.zzabu = state.zzabb & state.zzadm;
        state.zzabu = state.zzzu ^ state.zzabu;
        state.zzaek = state.zzadm ^ state.zzaek;
        state.zzafd = state.zzadm ^ state.zzabb;
        state.zzacm = state.zzabb & state.zzzh;
        state.zzacm = state.zzabg ^ state.zzacm;
        state.zzacl = state.zzabg ^ state.zzzh;
        state.zzaat = state.zzabb & state.zzacl;
        state.zzaat = state.zzabg ^ state.zzaat;
        state.zzacq = state.zzacl ^ state.zzabb;
        state.zzafz = state.zzacl ^ state.zzafz;
        state.zzacl = state.zzzx & ~state.zzzh;
        state.zzaet = state.zzacl ^ state.zzaet;
        state.zzabt = state.zzzh ^ state.zzaci;
        state.zzacx = state.zzacx & ~state.zzaee;
        // zzaam is rebuilt from its own old value; the earlier steps that read zzaam used the
        // previous value.
        state.zzaam = state.zzaam | state.zzacx;
        state.zzaam = state.zzaef ^ state.zzaam;
        state.zzaam = state.zzaam & ~state.zzagh;
        state.zzaef = state.zzadg & ~state.zzaee;
        state.zzaef = state.zzaee ^ state.zzaef;
        state.zzaez = state.zzaef ^ state.zzaez;
        state.zzaam = state.zzaez ^ state.zzaam;
        state.zzaam = state.zzaam & ~state.zzaem;
        state.zzaam = state.zzafe ^ state.zzaam;
        // zzadn is accumulated, and the overlaps between zzadn and zzacn are then recorded in
        // several fields, some with the same expression.
        state.zzadn = state.zzaam ^ state.zzadn;
        state.zzaam = state.zzacn & ~state.zzadn;
        state.zzafe = state.zzacn ^ state.zzadn;
        state.zzaez = state.zzadn | state.zzacn;
        state.zzaef = state.zzacn & ~state.zzadn;
        state.zzadq = state.zzadn | state.zzacn;
        state.zzadh = state.zzacn & ~state.zzadn;
        state.zzaal = state.zzacn & ~state.zzadn;
        state.zzaal = state.zzacn ^ state.zzaal;
        state.zzaal = state.zzaal & state.zzadk;
        state.zzaal = state.zzaeg & ~state.zzaal;
        state.zzacc = state.zzaee & ~state.zzacc;
        state.zzacc = state.zzaad ^ state.zzacc;
        state.zzabx = state.zzacc ^ state.zzabx;
        state.zzabx = state.zzabx | state.zzaao;
        state.zzabx = state.zzafc ^ state.zzabx;
        // zzaaf is accumulated and combined with zzaan, zzzj, zzaav and zzabd; results are often
        // cleared by ~zzaav and then selected by zzabd.
        state.zzaaf = state.zzabx ^ state.zzaaf;
        state.zzabx = state.zzabv & ~state.zzaaf;
        state.zzabx = state.zzaan ^ state.zzabx;
        state.zzabx = state.zzaav | state.zzabx;
        state.zzafc = state.zzafs & ~state.zzaaf;
        state.zzafc = state.zzafs ^ state.zzafc;
        state.zzacc = state.zzafc & ~state.zzaav;
        state.zzagc = state.zzagc & state.zzaaf;
        state.zzagc = state.zzacw ^ state.zzagc;
        state.zzagc = state.zzaan & state.zzagc;
        state.zzaad = state.zzaaf | state.zzabv;
        state.zzaad = state.zzzj ^ state.zzaad;
        state.zzaad = state.zzaav & ~state.zzaad;
        state.zzaec = state.zzaaf & ~state.zzaec;
        state.zzaec = state.zzaej ^ state.zzaec;
        state.zzaej = state.zzacz & ~state.zzaaf;
        state.zzaex = state.zzaaf | state.zzaan;
        state.zzaex = state.zzaan ^ state.zzaex;
        state.zzacc = state.zzaex ^ state.zzacc;
        state.zzaeu = state.zzaex ^ state.zzaeu;
        state.zzaeu = state.zzabd & ~state.zzaeu;
        state.zzaeu = state.zzacc ^ state.zzaeu;
        state.zzaex = state.zzaex & ~state.zzaav;
        state.zzacc = state.zzaaf | state.zzzj;
        state.zzadi = state.zzaav & ~state.zzacc;
        state.zzadi = state.zzacz ^ state.zzadi;
        state.zzadi = state.zzabd & state.zzadi;
        state.zzzp = state.zzaav & ~state.zzacc;
        state.zzzp = state.zzaej ^ state.zzzp;
        state.zzadi = state.zzzp ^ state.zzadi;
        state.zzacc = state.zzaav & ~state.zzacc;
        state.zzacc = state.zzaan ^ state.zzacc;
        state.zzacc = state.zzabd & ~state.zzacc;
        state.zzabs = state.zzaaf | state.zzabs;
        state.zzabs = state.zzabv ^ state.zzabs;
        state.zzadz = state.zzabs ^ state.zzadz;
        state.zzacc = state.zzadz ^ state.zzacc;
        state.zzadz = state.zzafv ^ state.zzaaf;
        state.zzaex = state.zzadz ^ state.zzaex;
        state.zzage = state.zzage & ~state.zzaaf;
        state.zzage = state.zzacw ^ state.zzage;
        state.zzage = state.zzaan & ~state.zzage;
        state.zzacw = state.zzacs & ~state.zzaaf;
        state.zzacw = state.zzafs ^ state.zzacw;
        state.zzada = state.zzacw ^ state.zzada;
        state.zzada = state.zzabd & state.zzada;
        state.zzabx = state.zzacw ^ state.zzabx;
        state.zzacs = state.zzacs & ~state.zzaaf;
        state.zzacs = state.zzaav & ~state.zzacs;
        state.zzacs = state.zzadz ^ state.zzacs;
        state.zzadj = state.zzaaf & state.zzadj;
        state.zzadj = state.zzabt ^ state.zzadj;
        state.zzabt = state.zzaav | state.zzaaf;
        state.zzada = state.zzabt ^ state.zzada;
        state.zzabh = state.zzaaf | state.zzabh;
        state.zzabh = state.zzacl ^ state.zzabh;
        state.zzabh = state.zzaan & state.zzabh;
        state.zzabh = state.zzadj ^ state.zzabh;
        state.zzacl = state.zzaaf & state.zzacl;
        state.zzacl = state.zzabw ^ state.zzacl;
        state.zzacl = state.zzaan & ~state.zzacl;
        state.zzacl = state.zzaec ^ state.zzacl;
        state.zzaec = state.zzafs & ~state.zzaaf;
        state.zzaec = state.zzafv ^ state.zzaec;
        state.zzaec = state.zzaec & ~state.zzaav;
        state.zzaec = state.zzafc ^ state.zzaec;
        state.zzaec = state.zzabd & ~state.zzaec;
        state.zzaet = state.zzaaf & state.zzaet;
        state.zzaet = state.zzafa ^ state.zzaet;
        state.zzage = state.zzaet ^ state.zzage;
        state.zzadc = state.zzaaf & ~state.zzadc;
        state.zzadc = state.zzael ^ state.zzadc;
        state.zzagc = state.zzadc ^ state.zzagc;
        state.zzadc = state.zzabv & ~state.zzaaf;
        state.zzadc = state.zzacz ^ state.zzadc;
        state.zzadc = state.zzadc & ~state.zzaav;
        state.zzadc = state.zzadz ^ state.zzadc;
        state.zzaec = state.zzadc ^ state.zzaec;
        state.zzafv = state.zzaaf | state.zzafv;
        state.zzafv = state.zzabv ^ state.zzafv;
        state.zzaad = state.zzafv ^ state.zzaad;
        state.zzaad = state.zzabd & ~state.zzaad;
        state.zzaad = state.zzaex ^ state.zzaad;
        state.zzaex = state.zzzj & ~state.zzaaf;
        state.zzaex = state.zzzj ^ state.zzaex;
        state.zzaex = state.zzaex & ~state.zzaav;
        state.zzaex = state.zzaaf ^ state.zzaex;
        state.zzaex = state.zzabd & state.zzaex;
        state.zzaex = state.zzabx ^ state.zzaex;
        // zzafs is narrowed to the bits outside zzaaf and inside zzaav, and then cleared from
        // zzabd; for zzafs 1110, zzaaf 0010, zzaav 0110 and zzabd 1111 this gives 1100 before the
        // XOR with zzacs.
        state.zzafs = state.zzafs & ~state.zzaaf;
        state.zzafs = state.zzafs & state.zzaav;
        state.zzafs = state.zzabd & ~state.zzafs;
        state.zzafs = state.zzacs ^ state.zzafs;
        state.zzacs = state.zzacr & ~state.zzaee;
        state.zzacs = state.zzadg & state.zzacs;
        state.zzagf = state.zzacs ^ state.zzagf;
        state.zzagf = state.zzagh | state.zzagf;
        state.zzagf = state.zzacx ^ state.zzagf;
        state.zzagf = state.zzagf & ~state.zzaem;
        state.zzaby = state.zzacs ^ state.zzaby;
        state.zzaby = state.zzagh | state.zzaby;
        state.zzaby = state.zzacj ^ state.zzaby;
        state.zzagf = state.zzaby ^ state.zzagf;
        // zzzz takes the folded zzagf value by XOR with its old content, like the other
        // accumulated fields.
        state.zzzz = state.zzagf ^ state.zzzz;
        // Last step: zzacp is replaced by zzaaj & ~zzacp, and no later statement here reads it, so
        // the new value reaches only the next call or other readers of the state.
        state.zzacp = state.zzaaj & ~state.zzacp;

    }
    
}
