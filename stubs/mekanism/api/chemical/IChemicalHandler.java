// Stand-in for Mekanism's mekanism.api.chemical.IChemicalHandler (Mekanism is not available here), written from the mod's reflective calls: tank count, contents and capacity.
package mekanism.api.chemical;
public interface IChemicalHandler {
    int getChemicalTanks();
    ChemicalStack getChemicalInTank(int tank);
    long getChemicalTankCapacity(int tank);
}
